// Stand-in for Minecraft's per-level data storage (host class): saved data by name, kept in memory, for building and running the mod.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> data = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // Only the constructor runs here; Minecraft first tries loading the data from disk with
        // the deserializer.
        return (T) data.computeIfAbsent(name, key -> factory.constructor().get());
    }
}
