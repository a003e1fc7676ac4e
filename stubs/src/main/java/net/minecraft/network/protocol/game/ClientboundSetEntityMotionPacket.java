// Stand-in for Minecraft's entity motion packet (host class): plain, for building and running the mod.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetEntityMotionPacket(Entity entity) implements Packet<ClientGamePacketListener> {
}
