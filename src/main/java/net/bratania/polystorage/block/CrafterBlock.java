/*
 * Defines a crafter block that clients see as a resource-pack cube or a plain fletching table, and
 * that opens a crafting GUI when used with an empty hand. The pack state is reserved when the
 * field initializer runs, once per block instance. getPolymerBlockState then picks between that
 * state and the fletching table for each client context. On the server, use first checks
 * ProtectionGate and only then looks up the CrafterBlockEntity at the position to open CrafterGui.
 */
package net.bratania.polystorage.block;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.entity.CrafterBlockEntity;
import net.bratania.polystorage.gui.CrafterGui;
import net.bratania.polystorage.gui.UiAssets;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A textured crafter block; clicking it opens the {@link CrafterGui} for its block entity.
 */
public class CrafterBlock extends Block implements EntityBlock, PolymerTexturedBlock {
    /**
     * Computed per instance at construction; ModBlocks.register builds one CrafterBlock, so
     * registration uses up one FULL_BLOCK polymer state here or falls back.
     */
    private final BlockState visualState = requestVisual();

    public CrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returns a newly reserved FULL_BLOCK state carrying the block/crafter model, or a furnace
     * state when getBlocksLeft reports zero or fewer; the warning makes that fallback visible in
     * the log.
     */
    private static BlockState requestVisual() {
        // Falls back to a vanilla furnace visual when the full-block polymer state budget is
        // exhausted.
        if (PolymerBlockResourceUtils.getBlocksLeft(BlockModelType.FULL_BLOCK) <= 0) {
            PolyStorage.LOGGER.warn("No FULL_BLOCK polymer states left for crafter; falling back to a vanilla furnace visual");
            return Blocks.FURNACE.defaultBlockState();
        }
        // A full cube using the crafter block model.
        return PolymerBlockResourceUtils.requestBlock(BlockModelType.FULL_BLOCK,
            PolymerBlockModel.of(PolyStorage.id("block/crafter")));
    }

    @Override
    public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
        // Clients for which packVisuals is false get a fletching table whatever visualState holds,
        // which matches the fletching-table fallback item ModBlocks gives the crafter.
        if (!UiAssets.packVisuals(context)) return Blocks.FLETCHING_TABLE.defaultBlockState();
        return visualState;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrafterBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // Only a server-side player reaches the protection check and the GUI; on the client the
        // call just reports SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            // A denied player gets ProtectionGate's denial and SUCCESS_SERVER, so the click is
            // consumed without opening anything.
            if (!ProtectionGate.canUse(serverPlayer, world, pos)) { ProtectionGate.denied(serverPlayer); return InteractionResult.SUCCESS_SERVER; }
            // If the block entity is missing or of another type, no GUI opens but the result is
            // still SUCCESS.
            if (world.getBlockEntity(pos) instanceof CrafterBlockEntity be) CrafterGui.open(serverPlayer, be);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }
}
