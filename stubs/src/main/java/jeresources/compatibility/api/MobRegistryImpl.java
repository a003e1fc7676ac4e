// Stand-in for the resource viewer's mob registry behind its API (host class): plain, registrations wait until a commit.
package jeresources.compatibility.api;

import java.util.ArrayList;
import java.util.List;

import jeresources.api.IMobRegistry;
import jeresources.api.drop.LootDrop;
import jeresources.registry.MobRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.loot.LootTable;

public class MobRegistryImpl implements IMobRegistry {
    private static final List<Registration> rawRegisters = new ArrayList<>();
    private static final List<Registration> preppedRegisters = new ArrayList<>();

    @Override
    public void register(LivingEntity entity, ResourceKey<LootTable> lootTable) {
        rawRegisters.add(new Registration(entity, lootTable, List.of()));
    }

    @Override
    public void register(LivingEntity entity, LootDrop... drops) {
        rawRegisters.add(new Registration(entity, null, List.of(drops)));
    }

    /** Moves the waiting registrations into the prepared list and the shared MobRegistry. */
    static void commit() {
        preppedRegisters.addAll(rawRegisters);
        rawRegisters.forEach(MobRegistry.getInstance()::add);
        rawRegisters.clear();
    }

    /** A mob shown with either its loot table or a fixed list of drops. */
    public record Registration(LivingEntity entity, ResourceKey<LootTable> lootTable, List<LootDrop> drops) {
    }
}
