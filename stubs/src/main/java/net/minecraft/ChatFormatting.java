// Stand-in for Minecraft's text formatting codes (host class): plain, for building and running the mod.
package net.minecraft;

import javax.annotation.Nullable;

/**
 * Pairs each code character with a constant, only the sixteen colors holding an RGB value;
 * case-insensitive lookup gives null for unknown codes.
 */
public enum ChatFormatting {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF), RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null), BOLD('l', null), STRIKETHROUGH('m', null), UNDERLINE('n', null), ITALIC('o', null),
    RESET('r', null);

    private final char code;
    private final boolean color;
    @Nullable
    private final Integer rgb;

    ChatFormatting(char code, @Nullable Integer rgb) {
        this.code = code;
        this.color = rgb != null;
        this.rgb = rgb;
    }

    /** The RGB value of a color format, null for the others. */
    @Nullable
    public Integer getColor() {
        return rgb;
    }

    public boolean isColor() {
        return color;
    }

    @Nullable
    public static ChatFormatting getByCode(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting formatting : values()) {
            if (formatting.code == lower) {
                return formatting;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
