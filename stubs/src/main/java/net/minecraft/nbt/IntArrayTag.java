// Stand-in for Minecraft (NBT): an int array tag (used e.g. for UUIDs).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Optional;

public final class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsIntArray() { return data; }

    public int size() { return data.length; }

    public IntTag get(int index) { return IntTag.valueOf(data[index]); }

    public void clear() { data = new int[0]; }

    @Override
    public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

    @Override
    public Optional<int[]> asIntArray() { return Optional.of(data); }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag other && Arrays.equals(data, other.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]);
        return out.append(']').toString();
    }
}
