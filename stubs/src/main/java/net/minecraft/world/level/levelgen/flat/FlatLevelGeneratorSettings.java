// Stand-in for Minecraft's flat world settings (host class): the biome and the layers, bottom first, for building and running the mod.
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class FlatLevelGeneratorSettings {
    private final List<FlatLayerInfo> layersInfo;
    private final List<BlockState> layers = new ArrayList<>();

    /** Structure overrides, biome and lakes are not modelled. */
    public FlatLevelGeneratorSettings(Optional<?> structureOverrides, Holder<Biome> biome, List<Object> lakes) {
        this.layersInfo = new ArrayList<>();
    }

    public List<FlatLayerInfo> getLayersInfo() {
        return layersInfo;
    }

    /** Rebuilds the one-state-per-y list from the layer list. */
    public void updateLayers() {
        layers.clear();
        for (FlatLayerInfo layer : layersInfo) {
            for (int i = 0; i < layer.getHeight(); i++) {
                layers.add(layer.getBlockState());
            }
        }
    }

    public List<BlockState> getLayers() {
        return layers;
    }
}
