/*
 * Defines the assembler: a full block whose work happens in an AssemblerBlockEntity, shown to
 * clients either as a polymer full-block model or as a vanilla crafting table. The model state is
 * requested once, in the constructor. A ticker is attached only on the server and only for the
 * assembler block entity type. A bare-hand use checks protection before it opens the assembler
 * GUI.
 */
package net.bratania.polystorage.block;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.entity.AssemblerBlockEntity;
import net.bratania.polystorage.block.entity.ModBlockEntities;
import net.bratania.polystorage.gui.AssemblerGui;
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
 * The assembler.  A polymer textured full block whose block entity does the work;
 * a plain right-click opens the assembler GUI.
 */
public class AssemblerBlock extends Block implements EntityBlock, PolymerTexturedBlock {
    /**
     * Set once per block instance; if the FULL_BLOCK pool was empty at construction, this holds
     * the crafting table fallback instead.
     */
    private final BlockState visualState;

    public AssemblerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.visualState = requestVisual();
    }

    /**
     * Each call requests a new state from the FULL_BLOCK pool, which is why the constructor calls
     * it once and caches the result.
     */
    private static BlockState requestVisual() {
        // Fall back to a vanilla crafting table when no full-block polymer states are left.
        if (PolymerBlockResourceUtils.getBlocksLeft(BlockModelType.FULL_BLOCK) <= 0) {
            PolyStorage.LOGGER.warn("No FULL_BLOCK polymer states left for assembler; falling back to a vanilla crafting-table visual");
            return Blocks.CRAFTING_TABLE.defaultBlockState();
        }
        return PolymerBlockResourceUtils.requestBlock(BlockModelType.FULL_BLOCK,
                PolymerBlockModel.of(PolyStorage.id("block/assembler")));
    }

    @Override
    public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
        // Without the pack (vanilla client) show a crafting table; with it, the assembler model.
        return !UiAssets.packVisuals(context) ? Blocks.CRAFTING_TABLE.defaultBlockState() : this.visualState;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AssemblerBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so the lambda below can cast lvl to ServerLevel without
        // checking.
        if (!(level instanceof ServerLevel)) {
            return null;
        }
        // The type comparison guards the cast of be to AssemblerBlockEntity; any other block
        // entity type gets no ticker.
        return type == ModBlockEntities.ASSEMBLER
                ? (lvl, pos, st, be) -> ((AssemblerBlockEntity) be).serverTick((ServerLevel) lvl, pos)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client side the use reports SUCCESS and does nothing more; the GUI is only opened
        // for a ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // Protection check before opening the GUI.
        if (!ProtectionGate.canUse(serverPlayer, world, pos)) {
            ProtectionGate.denied(serverPlayer);
            return InteractionResult.SUCCESS_SERVER;
        }
        // If the position holds no AssemblerBlockEntity, no GUI opens, but the use still reports
        // SUCCESS.
        if (world.getBlockEntity(pos) instanceof AssemblerBlockEntity assembler) {
            AssemblerGui.open(serverPlayer, assembler);
        }
        return InteractionResult.SUCCESS;
    }
}
