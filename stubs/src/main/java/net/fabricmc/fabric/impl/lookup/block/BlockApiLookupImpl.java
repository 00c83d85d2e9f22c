// Stand-in for Fabric API: the providers behind a block API lookup (the fallbacks, asked in order).
package net.fabricmc.fabric.impl.lookup.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockApiLookupImpl<A, C> implements BlockApiLookup<A, C> {
    private static final Map<Identifier, BlockApiLookupImpl<?, ?>> LOOKUPS = new HashMap<>();

    private final List<BlockApiProvider<A, C>> fallbacks = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static synchronized <A, C> BlockApiLookup<A, C> get(Identifier id) {
        return (BlockApiLookup<A, C>) LOOKUPS.computeIfAbsent(id, key -> new BlockApiLookupImpl<>());
    }

    @Override
    public @Nullable A find(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (state == null) {
            if (blockEntity != null) state = blockEntity.getBlockState();
            else state = level.getBlockState(pos);
        }
        if (blockEntity == null && state.hasBlockEntity()) blockEntity = level.getBlockEntity(pos);
        // Only fallbacks are asked here, while Fabric API first asks the provider registered for
        // the state's block and turns to the fallbacks only when that gives null.
        for (BlockApiProvider<A, C> fallback : fallbacks) {
            A found = fallback.find(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void registerFallback(BlockApiProvider<A, C> provider) {
        fallbacks.add(provider);
    }
}
