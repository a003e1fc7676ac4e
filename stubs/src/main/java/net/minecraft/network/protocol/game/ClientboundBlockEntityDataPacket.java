// Stand-in for Minecraft's block entity data packet (host class): the position and update tag, plain, for building and running the mod.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // Without a level this uses built-in registries, unlike Minecraft.
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getUpdateTag(
                blockEntity.getLevel() == null ? RegistryAccess.BUILT_IN : blockEntity.getLevel().registryAccess()));
    }
}
