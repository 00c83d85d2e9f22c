// Stand-in for Polymer: an attachment bound to a block position, knowing the block state there.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.impl.HolderHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface BlockAwareAttachment extends HolderAttachment {
    UpdateType BLOCK_STATE_UPDATE = UpdateType.of("BlockState");

    BlockPos getBlockPos();

    BlockState getBlockState();

    boolean isPartOfTheWorld();

    static @Nullable BlockAwareAttachment get(Level level, BlockPos pos) {
        return level instanceof ServerLevel server ? HolderHooks.attachmentAt(server, pos) : null;
    }
}
