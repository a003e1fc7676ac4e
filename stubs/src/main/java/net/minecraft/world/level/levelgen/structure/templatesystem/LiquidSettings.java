// Stand-in for Minecraft's template liquid settings (host class): plain, for building and running the mod.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING,
    APPLY_WATERLOGGING
}
