// Stand-in for Polymer: the attachment of an element holder to a placed block.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.impl.HolderHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class BlockBoundAttachment implements BlockAwareAttachment {
    private final ElementHolder holder;
    private final ServerLevel level;
    private final BlockPos pos;
    private final boolean ticking;
    private BlockState state;
    private boolean inWorld = true;

    public BlockBoundAttachment(ElementHolder holder, ServerLevel level, BlockPos pos, BlockState state, boolean ticking) {
        this.holder = holder;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.ticking = ticking;
    }

    @Override
    public ElementHolder holder() {
        return holder;
    }

    @Override
    public BlockPos getBlockPos() {
        return pos;
    }

    @Override
    public BlockState getBlockState() {
        return state;
    }

    /** Same block, new state: remember it and tell the holder. */
    public void updateState(BlockState newState) {
        if (newState == state) return;
        state = newState;
        holder.notifyUpdate(BLOCK_STATE_UPDATE);
    }

    @Override
    public boolean isPartOfTheWorld() {
        return inWorld;
    }

    @Override
    public Vec3 getPos() {
        return Vec3.atCenterOf(pos);
    }

    @Override
    public ServerLevel getWorld() {
        return level;
    }

    @Override
    public boolean shouldTick() {
        return ticking && inWorld;
    }

    @Override
    public void destroy() {
        if (!inWorld) return;
        inWorld = false;
        HolderHooks.forget(this);
        if (holder.getAttachment() == this) holder.destroy();
    }
}
