// Stand-in for Minecraft's flat world settings (host class): the layers, bottom first, for building and running the mod.
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class FlatLevelGeneratorSettings {
    private final List<FlatLayerInfo> layersInfo;
    private final Holder<Biome> biome;

    /** Structure overrides and lakes are not modelled. */
    public FlatLevelGeneratorSettings(Optional<?> structureOverrides, Holder<Biome> biome, List<Object> lakes) {
        this.layersInfo = new ArrayList<>();
        this.biome = biome;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }

    public List<FlatLayerInfo> getLayersInfo() {
        return layersInfo;
    }

    /** Nothing here reads the per-y states, so there is nothing to rebuild. */
    public void updateLayers() {
    }
}
