// Stand-in for Minecraft's entity anchor argument (host class): plain, for building and running the mod.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET, EYES
    }
}
