// Stand-in for Minecraft (NBT): the empty/terminator tag.
package net.minecraft.nbt;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override
    public EndTag copy() { return this; }

    @Override
    public String toString() { return "END"; }
}
