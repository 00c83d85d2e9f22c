// Stand-in for Fabric API: finds an API object (e.g. an item storage) for a block in the world, from registered providers.
package net.fabricmc.fabric.api.lookup.v1.block;

import net.fabricmc.fabric.impl.lookup.block.BlockApiLookupImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface BlockApiLookup<A, C> {
    /**
     * This stub ignores apiClass and contextClass, while Fabric API rejects a second get for the
     * same id with different classes.
     */
    static <A, C> BlockApiLookup<A, C> get(net.minecraft.resources.Identifier id, Class<A> apiClass, Class<C> contextClass) {
        return BlockApiLookupImpl.get(id);
    }

    @Nullable
    A find(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context);

    @Nullable
    default A find(Level level, BlockPos pos, C context) {
        return find(level, pos, null, null, context);
    }

    void registerFallback(BlockApiProvider<A, C> provider);

    @FunctionalInterface
    interface BlockApiProvider<A, C> {
        @Nullable
        A find(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }
}
