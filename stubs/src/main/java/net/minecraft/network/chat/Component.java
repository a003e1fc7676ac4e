// Stand-in for Minecraft's chat component (host class): plain text with styles, for building and running the mod.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text of this component and its siblings. */
    String getString();

    List<Component> getSiblings();

    default Style getStyle() {
        return Style.EMPTY;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent translatable(String key, Object... args) {
        // Arguments are ignored and the text is the key, unlike Minecraft, which formats them in.
        return new MutableComponent(key);
    }
}
