// Stand-in for Polymer: block helpers (server-only block entity types, the client-side view of a block state).
package eu.pb4.polymer.core.api.block;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class PolymerBlockUtils {
    private static final Set<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new LinkedHashSet<>();

    private PolymerBlockUtils() {}

    /** Marks block entity types as server-only, so their data is never sent to clients. */
    public static void registerBlockEntity(BlockEntityType<?>... types) {
        Collections.addAll(BLOCK_ENTITY_TYPES, types);
    }

    /** The state a client is sent for a server state, following polymer blocks until a vanilla state comes out. */
    public static BlockState getPolymerBlockState(BlockState state, PacketContext context) {
        for (int i = 0; i < 32 && state.getBlock() instanceof PolymerBlock polymer; i++) {
            state = polymer.getPolymerBlockState(state, context);
        }
        return state;
    }

}
