// Stand-in for Minecraft (NBT): marker for single-value tags (numbers and strings).
package net.minecraft.nbt;

public interface PrimitiveTag extends Tag {
    @Override
    default Tag copy() { return this; }
}
