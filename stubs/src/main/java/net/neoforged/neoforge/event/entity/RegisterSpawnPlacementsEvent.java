// Stand-in for NeoForge's spawn placement event (host class): fired on the mod bus, records each registration, for building and running the mod.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, SpawnPlacements.SpawnPredicate<?>> predicates = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        predicates.put(type, predicate);
    }

    /** The spawn predicate registered for each entity type. */
    public Map<EntityType<?>, SpawnPlacements.SpawnPredicate<?>> predicates() {
        return predicates;
    }

    public enum Operation {
        REPLACE,
        OR,
        AND
    }
}
