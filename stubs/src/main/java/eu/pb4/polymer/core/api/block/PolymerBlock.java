// Stand-in for Polymer: a server-side block that shows clients a vanilla block state instead.
package eu.pb4.polymer.core.api.block;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.world.level.block.state.BlockState;

public interface PolymerBlock {
    BlockState getPolymerBlockState(BlockState state, PacketContext context);

    /** The state whose break particles and sound the client gets. */
    default BlockState getPolymerBreakEventBlockState(BlockState state, PacketContext context) {
        return getPolymerBlockState(state, context);
    }
}
