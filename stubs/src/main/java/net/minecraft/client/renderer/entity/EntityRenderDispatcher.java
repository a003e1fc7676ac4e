// Stand-in for the host's entity render dispatcher (host class): plain, keeps the camera orientation.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /**
     * Stays identity; the host follows the camera.
     */
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
