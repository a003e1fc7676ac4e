// Stand-in for Minecraft's damage type keys (host class): only those the mod names, plain, for building and running the mod.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private static final ResourceKey<net.minecraft.core.Registry<DamageType>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(id));
    }
}
