// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag; not the game's code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

// A real map of named NBT values with typed getters (a missing or mistyped entry reads as 0/empty).
public class CompoundTag implements Tag {
    /**
     * Numbers, strings and arrays are kept as plain Java values here; the game's CompoundTag wraps
     * every entry in a Tag such as IntTag.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, Tag.copyOf(value)));
        return copy;
    }

    private Number number(String key) {
        return values.get(key) instanceof Number number ? number : 0;
    }

    // put
    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        Object previous = values.put(key, tag);
        // A replaced number, string or array gives null here, while the game returns the previous
        // entry's tag.
        return previous instanceof Tag previousTag ? previousTag : null;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    // putInt
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    // putLong
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    // putFloat
    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    // putDouble
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    // putBoolean (kept as a byte)
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    // putLongArray
    public void m_128388_(String key, long[] value) {
        values.put(key, value.clone());
    }

    // putUUID (kept as four ints)
    public void m_128362_(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    // getInt
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    // getLong
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    // getFloat
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    // getDouble
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    // getLongArray
    public long[] m_128467_(String key) {
        return values.get(key) instanceof long[] array ? array : new long[0];
    }

    // hasUUID
    public boolean m_128403_(String key) {
        return values.get(key) instanceof int[] array && array.length == 4;
    }

    // getUUID
    public UUID m_128342_(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    // getCompound: empty (and detached) when missing
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    // getList: the list when its elements are of elementType, else a new empty list
    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    // contains
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    // contains with type id
    public boolean m_128425_(String key, int type) {
        Object value = values.get(key);
        // The game also takes type 99 to mean any numeric type (ids 1 to 6); here the id must
        // match exactly, so 99 always gives false.
        return value != null && Tag.idOf(value) == type;
    }

    // remove
    public void m_128473_(String key) {
        values.remove(key);
    }

    // isEmpty
    public boolean m_128456_() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompoundTag tag) || !values.keySet().equals(tag.values.keySet())) {
            return false;
        }
        return values.entrySet().stream().allMatch(e -> Objects.deepEquals(e.getValue(), tag.values.get(e.getKey())));
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        // Prints plain Java values, while the game writes SNBT, quoting strings and suffixing
        // numbers (1b, 5L, 2.0f).
        StringBuilder text = new StringBuilder("{");
        values.forEach((key, value) -> {
            if (text.length() > 1) {
                text.append(',');
            }
            text.append(key).append(':').append(ListTag.show(value));
        });
        return text.append('}').toString();
    }
}
