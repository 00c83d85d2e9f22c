/*
 * Defines a block whose block entity is ticked only on the server and whose right-click, after a
 * protection check, opens a configuration screen for that block entity. What a client sees depends
 * on the packet context. It is either a textured full-block state that is requested once at
 * construction, or a vanilla dispenser. The dispenser is used when pack visuals are off for that
 * client or when no full-block model states were left to request.
 */
package net.bratania.polystorage.block;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.entity.ModBlockEntities;
import net.bratania.polystorage.block.entity.StorageInterfaceBlockEntity;
import net.bratania.polystorage.gui.StorageInterfaceGui;
import net.bratania.polystorage.gui.UiAssets;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The storage interface: ticks its block entity on the server, and right-click opens the
 * configuration screen.
 */
public class StorageInterfaceBlock extends Block implements EntityBlock, PolymerTexturedBlock {

    /**
     * Set once per block instance in the constructor to either a polymer full-block model state or
     * the dispenser fallback, so getPolymerBlockState never has to request again.
     */
    private final BlockState visualState;

    public StorageInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.visualState = requestVisual();
    }

    private static BlockState requestVisual() {
        // The remaining full-block count is checked before requesting. If the pool is exhausted,
        // the block logs a warning and uses the dispenser state instead of making a request.
        if (PolymerBlockResourceUtils.getBlocksLeft(BlockModelType.FULL_BLOCK) <= 0) {
            PolyStorage.LOGGER.warn("No FULL_BLOCK polymer states left for storage_interface; falling back to a vanilla dispenser visual");
            return Blocks.DISPENSER.defaultBlockState();
        }
        return PolymerBlockResourceUtils.requestBlock(
                BlockModelType.FULL_BLOCK,
                PolymerBlockModel.of(PolyStorage.id("block/storage_interface")));
    }

    @Override
    public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
        // Clients for which packVisuals is false see a dispenser even when a textured state was
        // obtained.
        if (!UiAssets.packVisuals(context)) return Blocks.DISPENSER.defaultBlockState();
        return visualState;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageInterfaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A null ticker means no ticking. The lambda is returned only for a server level and the
        // matching block entity type, which is what makes both casts inside it hold.
        return level instanceof ServerLevel
                && type == ModBlockEntities.STORAGE_INTERFACE
                ? (lvl, pos, st, be) -> ((StorageInterfaceBlockEntity) be).serverTick((ServerLevel) lvl, pos)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            // A denied player still gets SUCCESS_SERVER, so the click counts as handled but no
            // screen opens.
            if (!ProtectionGate.canUse(serverPlayer, world, pos)) {
                ProtectionGate.denied(serverPlayer);
                return InteractionResult.SUCCESS_SERVER;
            }
            // The screen opens only if the block entity at pos has the expected type. Otherwise
            // nothing opens, but the click is still reported as handled.
            if (world.getBlockEntity(pos) instanceof StorageInterfaceBlockEntity be) {
                StorageInterfaceGui.open(serverPlayer, be);
            }
        }
        // Reached on the client and after the server path, so both sides report success for the
        // interaction.
        return InteractionResult.SUCCESS;
    }
}
