// Stand-in for Minecraft's net.minecraft.nbt.Tag; not the game's code.
package net.minecraft.nbt;

// An NBT value that is a container (compound or list). Inside a container, primitive values are
// kept as Java values; idOf gives the type id that typed queries (contains, getList) compare.
public interface Tag {
    byte getId();

    // copy
    Tag m_6426_();

    static byte idOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof byte[]) return 7;
        if (value instanceof String) return 8;
        if (value instanceof Tag tag) return tag.getId();
        if (value instanceof int[]) return 11;
        if (value instanceof long[]) return 12;
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }

    static Object copyOf(Object value) {
        if (value instanceof Tag tag) return tag.m_6426_();
        if (value instanceof byte[] a) return a.clone();
        if (value instanceof int[] a) return a.clone();
        if (value instanceof long[] a) return a.clone();
        return value;
    }
}
