// Stand-in for the host's text renderer (host class): plain, a fixed-width font that measures and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Every character counts 6 wide, unlike the host, whose glyph widths vary.
     */
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text instanceof Line line ? width(line.text()) : 0;
    }

    /** Breaks the text into lines no wider than maxWidth, at spaces where it can. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) {
                    cut = perLine;
                }
                lines.add(new Line(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(new Line(rest));
        }
        return lines;
    }

    private record Line(String text) implements FormattedCharSequence {
    }
}
