// Stand-in for Minecraft's structure template manager (host class): templates by id, plain, for building and running the mod.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.ofNullable(templates.get(id));
    }

    public StructureTemplate getOrCreate(ResourceLocation id) {
        return templates.computeIfAbsent(id, key -> new StructureTemplate());
    }
}
