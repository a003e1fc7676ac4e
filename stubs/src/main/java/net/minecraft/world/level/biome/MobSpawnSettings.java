// Stand-in for Minecraft's biome mob spawns (host class): weighted spawn entries per category, plain, for building and running the mod.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());
    private final Map<MobCategory, List<SpawnerData>> spawners;

    private MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    /**
     * Hands back a plain list holder with only unwrap, where Minecraft's spawn list is a weighted
     * random list that can also pick an entry.
     */
    public Spawns getMobs(MobCategory category) {
        return new Spawns(spawners.getOrDefault(category, List.of()));
    }

    /** The weighted entries of one category. */
    public record Spawns(List<SpawnerData> unwrap) {
    }

    public record Weight(int asInt) {
    }

    public static class SpawnerData {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;
        private final Weight weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = new Weight(weight);
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        public Weight getWeight() {
            return weight;
        }
    }

    public static class Builder {
        private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

        public Builder addSpawn(MobCategory category, SpawnerData data) {
            spawners.computeIfAbsent(category, key -> new ArrayList<>()).add(data);
            return this;
        }

        public MobSpawnSettings build() {
            Map<MobCategory, List<SpawnerData>> copy = new EnumMap<>(MobCategory.class);
            spawners.forEach((category, list) -> copy.put(category, List.copyOf(list)));
            return new MobSpawnSettings(copy);
        }
    }
}
