// Stand-in for the host's textured quad particle (host class): plain, its quad draws nothing.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends Particle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /** No textures are loaded, so there is no sprite to pick. */
    protected void pickSprite(SpriteSet sprites) {
    }

    public float getQuadSize(float partialTicks) {
        return 0.1F;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
    }
}
