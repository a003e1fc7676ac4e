// Stand-in for Minecraft's registry-aware packet buffer (host class): plain, for building and running the mod.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        // The registry access is dropped here, unlike Minecraft, which keeps it for
        // registryAccess().
        super(source);
    }
}
