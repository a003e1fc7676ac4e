// Stand-in for the host's key binding (host class): plain, keeps its name, key and category, whether it is held down and the presses not yet consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    /** One press of the key, kept until consumed. */
    public void click() {
        clickCount++;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    /** True once for each press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        // Type and code as raw text; the host gives the key's display name.
        return Component.literal(type + ":" + key);
    }

    @Override
    public String toString() {
        return name + " (" + category + ", " + type + " " + key + ")";
    }
}
