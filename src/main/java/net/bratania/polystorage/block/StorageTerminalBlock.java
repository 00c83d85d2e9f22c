/*
 * Defines a horizontally facing block that opens a terminal screen over the storage network
 * reachable from it, when a server player passes the protection check. Facing is set opposite the
 * placer's look direction and kept consistent under rotation and mirroring. Clients get a
 * per-facing textured state from a map built once through StorageCrateBlock.Facing, or a smithing
 * table when pack visuals are off. The screen is given two suppliers. One rebuilds the network
 * filtered to the nodes the player may access, and the other decides whether the screen may stay
 * open.
 */
package net.bratania.polystorage.block;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.gui.TerminalGui;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.StorageNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The storage terminal: a horizontally facing block whose right-click opens the terminal screen
 * over the storage network it is connected to.
 */
public class StorageTerminalBlock extends Block implements PolymerTexturedBlock {

    /**
     * Per-facing visual states requested once in the constructor; visualFor picks the entry
     * matching the block state's facing.
     */
    private final Map<Direction, BlockState> visualStates;

    public StorageTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.visualStates = StorageCrateBlock.Facing.requestVisuals(PolyStorage.id("block/storage_terminal"));
        // createBlockStateDefinition runs inside the super constructor, so the facing property
        // already exists when the default is set to north here.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getOpposite turns the front toward the placer: a player looking north places a terminal
        // facing south.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that Mirror returns for the current facing, so it
        // reuses the rotate logic above.
        return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
        // Without pack visuals the facing is not shown at all, since every facing maps to the same
        // smithing table.
        if (!UiAssets.packVisuals(context)) return Blocks.SMITHING_TABLE.defaultBlockState();
        return StorageCrateBlock.Facing.visualFor(visualStates, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Made immutable because both lambdas below keep the position after this method
            // returns, and the passed pos may be a mutable instance.
            BlockPos terminalPos = pos.immutable();
            if (!ProtectionGate.canUse(serverPlayer, world, terminalPos)) {
                ProtectionGate.denied(serverPlayer);
                return InteractionResult.SUCCESS_SERVER;
            }
            // The level is captured at open time so the validity check can detect the player
            // leaving it.
            ServerLevel openLevel = serverPlayer.level();
            TerminalGui.open(serverPlayer, Component.literal("Storage Terminal"),
                    () -> {
                        // The network is looked up again on each supplier call, so the screen
                        // reflects the network as it is when queried. Only the node list is
                        // filtered by access; assemblers and crafters pass through unchanged.
                        StorageNetwork.Network net = StorageNetwork.findNetwork(openLevel, terminalPos);
                        return new StorageNetwork.Network(ProtectionGate.accessible(serverPlayer, openLevel, net.nodes()),
                                net.assemblers(), net.crafters());
                    },
                    // The screen stays valid only while the player is in the same level, the terminal
                    // still exists and the player is within reach of it.
                    () -> serverPlayer.level() == openLevel
                            && openLevel.getBlockState(terminalPos).getBlock() instanceof StorageTerminalBlock
                            && serverPlayer.isWithinBlockInteractionRange(terminalPos, 4.0));
        }
        // Reached on the client and after the server path, so the interaction reports success on
        // both sides.
        return InteractionResult.SUCCESS;
    }
}
