// Stand-in for Minecraft's structure template manager (host class): plain; no template is loaded here, so none is found.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.empty();
    }
}
