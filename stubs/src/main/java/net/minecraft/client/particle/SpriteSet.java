// Stand-in for the host's set of particle sprites (host interface): plain, no textures are loaded.
package net.minecraft.client.particle;

public interface SpriteSet {
}
