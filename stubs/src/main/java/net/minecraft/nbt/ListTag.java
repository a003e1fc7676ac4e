// Stand-in for Minecraft's NBT list (host class): an ordered list of tags, plain, for building and running the mod.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * This list accepts tags of mixed types; Minecraft's list refuses them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The type of the elements, or TAG_END when empty. */
    public int getElementType() {
        return isEmpty() ? TAG_END : get(0).getId();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < size() ? get(index).getAsString() : "";
    }

    public int getInt(int index) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag tag ? tag.getAsInt() : 0;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
