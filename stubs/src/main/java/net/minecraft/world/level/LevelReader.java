// Stand-in for Minecraft: read access to a level's chunks, blocks and block entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    /** The chunk at chunk coordinates; with {@code requireChunk} false, null unless it is loaded to {@code status}. */
    @Nullable
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean requireChunk);

    default ChunkAccess getChunk(int x, int z) { return getChunk(x, z, ChunkStatus.FULL, true); }

    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    boolean hasChunk(int x, int z);

    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    boolean isClientSide();
}
