// Stand-in for Minecraft (NBT): an ordered list of tags (mixed element types allowed, as in 1.21.5+).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() { this(new ArrayList<>()); }

    public ListTag(List<Tag> list) { this.list = list; }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public Tag set(int index, Tag tag) { return list.set(index, tag); }

    @Override
    public void add(int index, Tag tag) { list.add(index, java.util.Objects.requireNonNull(tag)); }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    @Override
    public void clear() { list.clear(); }

    public boolean addTag(int index, Tag tag) { add(index, tag); return true; }

    private Optional<Tag> at(int index) { return index >= 0 && index < list.size() ? Optional.of(list.get(index)) : Optional.empty(); }

    public Optional<CompoundTag> getCompound(int index) { return at(index).flatMap(Tag::asCompound); }

    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(int index) { return at(index).flatMap(Tag::asList); }

    public ListTag getListOrEmpty(int index) { return getList(index).orElseGet(ListTag::new); }

    public Optional<String> getString(int index) { return at(index).flatMap(Tag::asString); }

    public String getStringOr(int index, String defaultValue) { return getString(index).orElse(defaultValue); }

    public Optional<Short> getShort(int index) { return at(index).flatMap(Tag::asShort); }

    public short getShortOr(int index, short defaultValue) { return getShort(index).orElse(defaultValue); }

    public Optional<Integer> getInt(int index) { return at(index).flatMap(Tag::asInt); }

    public int getIntOr(int index, int defaultValue) { return getInt(index).orElse(defaultValue); }

    public Optional<Long> getLong(int index) { return at(index).flatMap(Tag::asLong); }

    public long getLongOr(int index, long defaultValue) { return getLong(index).orElse(defaultValue); }

    public Optional<Float> getFloat(int index) { return at(index).flatMap(Tag::asFloat); }

    public float getFloatOr(int index, float defaultValue) { return getFloat(index).orElse(defaultValue); }

    public Optional<Double> getDouble(int index) { return at(index).flatMap(Tag::asDouble); }

    public double getDoubleOr(int index, double defaultValue) { return getDouble(index).orElse(defaultValue); }

    @Override
    public Optional<ListTag> asList() { return Optional.of(this); }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) copy.add(tag.copy());
        return new ListTag(copy);
    }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof ListTag other && list.equals(other.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ",").append(list.get(i));
        return out.append(']').toString();
    }
}
