// Stand-in for the host's baked model layers (host class): plain, bakes a registered layer definition on request.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions = new LinkedHashMap<>();

    public EntityModelSet() {
        // Humanoid parts without cubes; the host's slim player layer has more parts and boxes.
        definitions.put(ModelLayers.PLAYER_SLIM, () -> LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.0F), 0.0F), 64, 64));
    }

    /** Adds a layer definition, as the host does with those handed to its registration event. */
    public void register(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
        definitions.put(layer, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<LayerDefinition> definition = definitions.get(layer);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return definition.get().bakeRoot();
    }
}
