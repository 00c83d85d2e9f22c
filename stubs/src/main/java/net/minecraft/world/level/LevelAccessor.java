// Stand-in for Minecraft: read/write access to a level, including neighbour shape updates.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, Block.UPDATE_LIMIT); }

    RandomSource getRandom();

    @Nullable
    MinecraftServer getServer();

    /** The neighbour at {@code pos} re-evaluates its state because the block at {@code neighborPos} (on {@code direction}) changed. */
    default void neighborShapeChanged(Direction direction, BlockPos pos, BlockPos neighborPos, BlockState neighborState, int flags, int recursionLeft) {
        BlockState current = getBlockState(pos);
        BlockState updated = current.updateShape(this, this, pos, direction, neighborPos, neighborState, getRandom());
        Block.updateOrDestroy(current, updated, this, pos, flags, recursionLeft - 1);
    }
}
