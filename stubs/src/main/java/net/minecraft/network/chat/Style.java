// Stand-in for Minecraft's text style (host class): the formatting codes applied in order, read back as color and flags, for building and running the mod.
package net.minecraft.network.chat;

import java.util.AbstractList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style extends AbstractList<ChatFormatting> {
    public static final Style EMPTY = new Style(List.of());
    private final List<ChatFormatting> formats;

    public Style(List<ChatFormatting> formats) {
        this.formats = List.copyOf(formats);
    }

    /** The formats after the last reset; a reset clears color and flags. */
    private List<ChatFormatting> active() {
        int reset = formats.lastIndexOf(ChatFormatting.RESET);
        return formats.subList(reset + 1, formats.size());
    }

    @Nullable
    public TextColor getColor() {
        List<ChatFormatting> active = active();
        for (int i = active.size() - 1; i >= 0; i--) {
            if (active.get(i).isColor()) {
                return new TextColor(active.get(i).getColor());
            }
        }
        return null;
    }

    public boolean isBold() {
        return active().contains(ChatFormatting.BOLD);
    }

    public boolean isItalic() {
        return active().contains(ChatFormatting.ITALIC);
    }

    public boolean isUnderlined() {
        return active().contains(ChatFormatting.UNDERLINE);
    }

    @Override
    public ChatFormatting get(int index) {
        return formats.get(index);
    }

    @Override
    public int size() {
        return formats.size();
    }
}
