// Stand-in for Minecraft's formatted text line (host class): a marker for laid-out text, plain, for building and running the mod.
package net.minecraft.util;

/**
 * Empty here; Minecraft's interface declares an accept method that visits the characters.
 */
public interface FormattedCharSequence {
}
