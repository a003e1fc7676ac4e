// Stand-in for the resource viewer's mob drop registry (host interface): plain.
package jeresources.api;

import jeresources.api.drop.LootDrop;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.loot.LootTable;

public interface IMobRegistry {
    void register(LivingEntity entity, ResourceKey<LootTable> lootTable);

    void register(LivingEntity entity, LootDrop... drops);
}
