// Stand-in for Minecraft's mob spawn reason (host class): plain, for building and running the mod.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL
}
