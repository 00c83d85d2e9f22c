/*
 * Defines the storage crate, a horizontally facing block that opens a crate GUI on use and takes
 * over a custom name from the item it was placed from. Facing is set at placement and kept
 * consistent under rotation and mirroring. It drives both visuals: one of four pack states
 * reserved at construction, or, for clients without the pack, a vanilla barrel turned the same
 * way. The nested Facing helper reserves and looks up those per-facing states, and MonitorBlock
 * uses it as well. Placement copies the stack's CUSTOM_NAME onto the StorageCrateBlockEntity, and
 * use checks ProtectionGate before opening CrateGui.
 */
package net.bratania.polystorage.block;

import eu.pb4.polymer.blocks.api.BlockModelType;
import eu.pb4.polymer.blocks.api.PolymerBlockModel;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.entity.StorageCrateBlockEntity;
import net.bratania.polystorage.gui.CrateGui;
import net.bratania.polystorage.gui.UiAssets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class StorageCrateBlock extends Block implements EntityBlock, PolymerTexturedBlock {
    /**
     * Four FULL_BLOCK polymer states with the block/storage_crate model, one per horizontal
     * facing, reserved when this block instance is constructed.
     */
    private final Map<Direction, BlockState> visualStates = Facing.requestVisuals(PolyStorage.id("block/storage_crate"));

    public StorageCrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The NORTH default matches the entry Facing.visualFor falls back to.
        this.registerDefaultState(this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The crate's face points back at the placing player (like a furnace's front).
        return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // For example, COUNTERCLOCKWISE_90 turns a NORTH crate to face WEST.
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a 180-degree rotation only when it flips the current facing;
        // otherwise no rotation is applied.
        return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
        // The barrel's FACING accepts all six directions, but only a horizontal value from
        // HORIZONTAL_FACING is copied in, so the fallback never faces up or down.
        if (!UiAssets.packVisuals(context)) {
            // Client without the pack: fall back to a facing-aware vanilla barrel.
            return Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING,
                    state.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }
        return Facing.visualFor(visualStates, state);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageCrateBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The super call runs first; the name is then copied only when the stack has CUSTOM_NAME
        // and the block entity at pos is a crate, and otherwise nothing is stored.
        super.setPlacedBy(world, pos, state, placer, stack);
        Component customName = stack.get(DataComponents.CUSTOM_NAME);
        if (customName != null && world.getBlockEntity(pos) instanceof StorageCrateBlockEntity crate) {
            crate.setCustomName(customName);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Denied players are told so, and the click is consumed with SUCCESS_SERVER without
            // reaching the GUI.
            if (!ProtectionGate.canUse(serverPlayer, world, pos)) { ProtectionGate.denied(serverPlayer); return InteractionResult.SUCCESS_SERVER; }
            // Without a crate block entity no GUI opens, yet the click still reports SUCCESS.
            if (world.getBlockEntity(pos) instanceof StorageCrateBlockEntity crate) {
                CrateGui.open(serverPlayer, crate);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    /** Polymer visuals for the 4 horizontal facings: one polymer state (and rotated model) per facing. */
    static final class Facing {
        /**
         * The fixed order of facings that requestVisuals loops over; each facing reserves its own
         * polymer state.
         */
        private static final Direction[] HORIZONTALS = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

        private Facing() {
        }

        /**
         * Calls requestBlock once per horizontal facing, four times per caller, with no check of
         * the remaining budget; the crate and monitor registered in ModBlocks together take eight
         * FULL_BLOCK states.
         */
        static Map<Direction, BlockState> requestVisuals(Identifier model) {
            EnumMap<Direction, BlockState> map = new EnumMap<>(Direction.class);
            for (Direction facing : HORIZONTALS) {
                // X rotation stays 0 and Y takes the facing's angle, so the unrotated model is the
                // NORTH visual and the other facings see it turned by 90, 180 or 270 degrees.
                map.put(facing, PolymerBlockResourceUtils.requestBlock(BlockModelType.FULL_BLOCK,
                        PolymerBlockModel.of(model, 0, yRotation(facing))));
            }
            return map;
        }

        static BlockState visualFor(Map<Direction, BlockState> visuals, BlockState state) {
            // Returns the state reserved for the block's facing, or the NORTH entry when that
            // facing is missing from the map.
            return visuals.getOrDefault(state.getValue(BlockStateProperties.HORIZONTAL_FACING), visuals.get(Direction.NORTH));
        }

        /**
         * Y angle in degrees per facing: NORTH 0, EAST 90, SOUTH 180, WEST 270; UP and DOWN would
         * map to 0, but HORIZONTALS never passes them.
         */
        private static int yRotation(Direction facing) {
            return switch (facing) {
                case NORTH -> 0;
                case EAST -> 90;
                case SOUTH -> 180;
                case WEST -> 270;
                default -> 0;
            };
        }
    }
}
