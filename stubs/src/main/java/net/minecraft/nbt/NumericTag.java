// Stand-in for Minecraft's numeric NBT tag (host class): plain, for building and running the mod.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String getAsString() {
        // Bare number, without Minecraft's SNBT type suffix: a long 5 gives 5, not 5L.
        return getAsNumber().toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
