// Stand-in for Polymer: a block that gets an element holder attached wherever it is placed.
package eu.pb4.polymer.virtualentity.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface BlockWithElementHolder {
    default @Nullable ElementHolder createElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
        return null;
    }

    /** Whether the holder created for this block is ticked with the level (asked once, when it is attached). */
    default boolean tickElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
        return false;
    }

    static @Nullable BlockWithElementHolder get(BlockState state) {
        return state.getBlock() instanceof BlockWithElementHolder holder ? holder : null;
    }
}
