// Stand-in for Minecraft (NBT): a double value tag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static final DoubleTag ZERO = new DoubleTag(0.0);

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override
    public DoubleTag copy() { return this; }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return value + "d"; }
}
