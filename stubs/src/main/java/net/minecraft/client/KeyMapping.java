// Stand-in for the host's key binding (host class): plain, keeps its name, key and category; never pressed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    /** No keyboard here: the key is never pressed. */
    public boolean consumeClick() {
        return false;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(type + ":" + key);
    }

    @Override
    public String toString() {
        return name + " (" + category + ", " + type + " " + key + ")";
    }
}
