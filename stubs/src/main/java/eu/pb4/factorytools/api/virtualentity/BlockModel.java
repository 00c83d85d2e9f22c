// Stand-in for factorytools: an element holder for a block model, with shortcuts to its block attachment.
package eu.pb4.factorytools.api.virtualentity;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.BlockAwareAttachment;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockModel extends ElementHolder {
    public @Nullable BlockAwareAttachment blockAware() {
        return getAttachment() instanceof BlockAwareAttachment aware ? aware : null;
    }

    public BlockState blockState() {
        BlockAwareAttachment aware = blockAware();
        if (aware == null) throw new IllegalStateException("Block model is not attached to a block");
        return aware.getBlockState();
    }

    public BlockPos blockPos() {
        BlockAwareAttachment aware = blockAware();
        if (aware == null) throw new IllegalStateException("Block model is not attached to a block");
        return aware.getBlockPos();
    }

    /** Whether the model is attached to a block that is still in the world. */
    public boolean inWorld() {
        BlockAwareAttachment aware = blockAware();
        return aware != null && aware.isPartOfTheWorld();
    }
}
