// Stand-in for Minecraft: the coordinates of a 16x16 chunk column.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public boolean contains(BlockPos pos) { return pos.getX() >> 4 == x && pos.getZ() >> 4 == z; }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
