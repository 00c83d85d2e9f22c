// Stand-in for Minecraft (NBT): a float value tag.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static final FloatTag ZERO = new FloatTag(0.0F);

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public FloatTag copy() { return this; }

    @Override
    public Number box() { return value; }

    @Override
    public String toString() { return value + "f"; }
}
