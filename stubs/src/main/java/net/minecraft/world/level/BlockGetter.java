// Stand-in for Minecraft: read access to block states and block entities by position.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        @SuppressWarnings("unchecked")
        Optional<T> found = be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
        return found;
    }

    BlockState getBlockState(BlockPos pos);

    /**
     * These heights are fixed here, while in the game getMinY and getHeight come from each level's
     * dimension type.
     */
    default int getMinY() { return -64; }
    default int getHeight() { return 384; }
    default int getMaxY() { return getMinY() + getHeight() - 1; }
    default boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() > getMaxY(); }
}
