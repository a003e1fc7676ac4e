// Stand-in for Minecraft's built-in loot table keys (host class): plain, for building and running the mod.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> EMPTY = ResourceKey.create(
            ResourceKey.<LootTable>createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table")),
            ResourceLocation.withDefaultNamespace("empty"));

    private BuiltInLootTables() {
    }
}
