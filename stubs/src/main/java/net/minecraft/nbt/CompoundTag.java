// Stand-in for Minecraft's NBT compound (host class): a typed key-value map, plain, for building and running the mod.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

/**
 * Values from the typed setters are kept boxed, in insertion order, where Minecraft's compound
 * holds Tag objects in a hash map.
 */
public class CompoundTag implements Tag {
    /** Values are boxed numbers, strings, int and long arrays or nested tags (compounds, lists). */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    static byte idOf(Object value) {
        if (value instanceof Byte) return TAG_BYTE;
        if (value instanceof Short) return TAG_SHORT;
        if (value instanceof Integer) return TAG_INT;
        if (value instanceof Long) return TAG_LONG;
        if (value instanceof Float) return TAG_FLOAT;
        if (value instanceof Double) return TAG_DOUBLE;
        if (value instanceof String) return TAG_STRING;
        if (value instanceof int[]) return TAG_INT_ARRAY;
        if (value instanceof long[]) return TAG_LONG_ARRAY;
        return ((Tag) value).getId();
    }

    static Object copyOf(Object value) {
        if (value instanceof Tag tag) return tag.copy();
        if (value instanceof int[] array) return array.clone();
        if (value instanceof long[] array) return array.clone();
        return value;
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Object value = values.get(key);
        if (value == null) return false;
        int id = idOf(value);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public void remove(String key) {
        values.remove(key);
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        Object previous = values.put(key, tag);
        // An old value from putInt or another typed setter is no Tag, so null comes back here,
        // where Minecraft returns the replaced tag.
        return previous instanceof Tag old ? old : null;
    }

    public void putByte(String key, byte value) { values.put(key, value); }
    public void putShort(String key, short value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void putIntArray(String key, int[] value) { values.put(key, value); }
    public void putLongArray(String key, long[] value) { values.put(key, value); }

    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    private Number number(String key) {
        // A numeric tag stored through put is no Number and reads as 0, and getString gives empty
        // for a StringTag; Minecraft reads both.
        return values.get(key) instanceof Number number ? number : 0;
    }

    public byte getByte(String key) { return number(key).byteValue(); }
    public short getShort(String key) { return number(key).shortValue(); }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    public int[] getIntArray(String key) {
        return values.get(key) instanceof int[] array ? array : new int[0];
    }

    public long[] getLongArray(String key) {
        return values.get(key) instanceof long[] array ? array : new long[0];
    }

    /** The stored list when its elements are of the type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag();
    }

    public boolean hasUUID(String key) {
        return getIntArray(key).length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** Copies the other's entries into this one; nested compounds merge key by key. */
    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((key, value) -> {
            if (value instanceof CompoundTag nested && values.get(key) instanceof CompoundTag mine) {
                mine.merge(nested);
            } else {
                values.put(key, copyOf(value));
            }
        });
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, copyOf(value)));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompoundTag tag) || !values.keySet().equals(tag.values.keySet())) return false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object mine = entry.getValue();
            Object theirs = tag.values.get(entry.getKey());
            if (mine instanceof int[] a ? !(theirs instanceof int[] b && Arrays.equals(a, b))
                    : mine instanceof long[] c ? !(theirs instanceof long[] d && Arrays.equals(c, d)) : !mine.equals(theirs)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the key set, unlike Minecraft, which hashes the whole map, so same-keyed
        // compounds collide.
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Gives no SNBT type suffixes or string escaping, and int arrays read [1, 2], not
        // Minecraft's [I;1,2].
        values.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':')
                .append(value instanceof int[] a ? Arrays.toString(a) : value instanceof long[] l ? Arrays.toString(l) : value instanceof String s ? '"' + s + '"' : value));
        return text.append('}').toString();
    }
}
