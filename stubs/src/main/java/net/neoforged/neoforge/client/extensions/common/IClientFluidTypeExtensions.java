// Stand-in for NeoForge's client-side fluid type extensions (host interface; plain defaults).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions {
    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default ResourceLocation getOverlayTexture() {
        return null;
    }

    /** Packed ARGB tint; opaque white leaves textures unchanged. */
    default int getTintColor() {
        return 0xFFFFFFFF;
    }
}
