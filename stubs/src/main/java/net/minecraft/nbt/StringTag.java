// Stand-in for Minecraft's string NBT tag (host class): plain, for building and running the mod.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        // Unlike Minecraft, quotes in the value are not escaped.
        return '"' + value + '"';
    }
}
