// Stand-in for Minecraft's net.minecraft.nbt.ListTag; not the game's code.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// A real list of NBT tags, all of one type.
public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * Equality comes from AbstractList, so any List with equal elements matches; the game's
     * ListTag equals only another ListTag.
     */
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.tags.add(tag.m_6426_()));
        return copy;
    }

    public int getElementType() {
        return tags.isEmpty() ? 0 : tags.get(0).getId();
    }

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return tags.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        tags.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    private void check(Tag tag) {
        if (!tags.isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("A tag of type " + tag.getId() + " does not fit a list of " + getElementType());
        }
    }

    // getCompound: empty when the element is not a compound
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    static String show(Object value) {
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof long[] a) return Arrays.toString(a);
        if (value instanceof byte[] a) return Arrays.toString(a);
        return String.valueOf(value);
    }
}
