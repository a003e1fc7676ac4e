// Stand-in for NeoForge's viewport events (host class): plain, the camera; nothing here renders fog, so the values handlers set go nowhere.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ViewportEvent extends Event {
    private final Camera camera;

    protected ViewportEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public static class ComputeFogColor extends ViewportEvent {
        public ComputeFogColor(Camera camera) {
            super(camera);
        }

        public void setRed(float red) {
        }

        public void setGreen(float green) {
        }

        public void setBlue(float blue) {
        }
    }

    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        public RenderFog(Camera camera) {
            super(camera);
        }

        public void setNearPlaneDistance(float distance) {
        }

        public void setFarPlaneDistance(float distance) {
        }

        public void setFogShape(FogShape shape) {
        }
    }
}
