// Stand-in for Polymer: the level hooks that create, update, tick and remove block-bound element holders.
package eu.pb4.polymer.virtualentity.impl;

import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.BlockBoundAttachment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class HolderHooks {
    private static final Map<ServerLevel, Map<BlockPos, BlockBoundAttachment>> ATTACHMENTS = new WeakHashMap<>();

    private HolderHooks() {}

    private static synchronized Map<BlockPos, BlockBoundAttachment> of(ServerLevel level) {
        return ATTACHMENTS.computeIfAbsent(level, key -> new LinkedHashMap<>());
    }

    /**
     * Host side (the level calls this after a block state changes, and with oldState = air for blocks loaded from disk):
     * same block keeps its holder and is told about the new state; a different block drops the old holder and, if it
     * is a BlockWithElementHolder, gets a fresh one.
     */
    public static void onBlockChanged(ServerLevel level, BlockPos pos, BlockState oldState, BlockState newState) {
        BlockPos key = pos.immutable();
        Map<BlockPos, BlockBoundAttachment> attachments = of(level);
        BlockBoundAttachment existing = attachments.get(key);
        if (existing != null && oldState.getBlock() == newState.getBlock()) {
            existing.updateState(newState);
            return;
        }
        if (existing != null) existing.destroy();
        if (newState.getBlock() instanceof BlockWithElementHolder block) {
            ElementHolder holder = block.createElementHolder(level, key, newState);
            if (holder == null) return;
            BlockBoundAttachment attachment = new BlockBoundAttachment(holder, level, key, newState, block.tickElementHolder(level, key, newState));
            attachments.put(key, attachment);
            holder.setAttachment(attachment);
        }
    }

    /** Host side (once per level tick): ticks every holder whose block asked for ticking. */
    public static void tick(ServerLevel level) {
        List<BlockBoundAttachment> current;
        synchronized (HolderHooks.class) {
            current = new ArrayList<>(of(level).values());
        }
        for (BlockBoundAttachment attachment : current) {
            if (attachment.shouldTick()) attachment.holder().tick();
        }
    }

    /** Host side (level closed): drops every holder of the level. */
    public static void onLevelClosed(ServerLevel level) {
        List<BlockBoundAttachment> current;
        synchronized (HolderHooks.class) {
            current = new ArrayList<>(of(level).values());
        }
        current.forEach(BlockBoundAttachment::destroy);
    }

    public static @Nullable ElementHolder holderAt(ServerLevel level, BlockPos pos) {
        BlockBoundAttachment attachment = attachmentAt(level, pos);
        return attachment != null ? attachment.holder() : null;
    }

    public static synchronized @Nullable BlockBoundAttachment attachmentAt(ServerLevel level, BlockPos pos) {
        return of(level).get(pos);
    }

    public static synchronized void forget(BlockBoundAttachment attachment) {
        Map<BlockPos, BlockBoundAttachment> attachments = of(attachment.getWorld());
        attachments.remove(attachment.getBlockPos(), attachment);
    }
}
