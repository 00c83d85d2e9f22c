/*
 * Implements a horizontally facing monitor that shows, floating above itself, the item it was
 * bound to and a live count for it. Placement, rotation and mirroring keep HORIZONTAL_FACING up to
 * date, and that value selects one of four pack states reserved through StorageCrateBlock.Facing.
 * On the server, getTicker ticks the block entity, and a per-block MonitorModel element holder is
 * ticked separately. Each tick the model reads the entity's monitored variant and cached count,
 * and it only pushes display updates when one of them changed. Using the block with an item binds
 * that item's variant, and a secondary-use click with an empty hand clears the binding; both go
 * through ProtectionGate first.
 */
package net.bratania.polystorage.block;

import eu.pb4.factorytools.api.block.FactoryBlock;
import eu.pb4.factorytools.api.virtualentity.BlockModel;
import eu.pb4.factorytools.api.virtualentity.ItemDisplayElementUtil;
import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.entity.ModBlockEntities;
import net.bratania.polystorage.block.entity.MonitorBlockEntity;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.item.WrenchItem;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Brightness;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A polymer-driven monitor block:
 *  - It faces the player when placed.
 *  - A {@link MonitorModel} element holder shows an item icon floating above the block.
 *    Each tick it reads the {@link MonitorBlockEntity} for the monitored variant and count
 *    and updates the displays.
 */
public class MonitorBlock extends Block implements EntityBlock, PolymerTexturedBlock, FactoryBlock {
    /**
     * Reserves four FULL_BLOCK states with the block/monitor model, one per horizontal facing,
     * each rotated about Y.
     */
    private final Map<Direction, BlockState> visualStates = StorageCrateBlock.Facing.requestVisuals(PolyStorage.id("block/monitor"));

    public MonitorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH as the default facing also matches the entry Facing.visualFor uses when a facing
        // has no state of its own.
        this.registerDefaultState(this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the player's horizontal look, so a player looking north places a monitor
        // facing south, toward them.
        return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
            context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The stored facing is turned by the rotation; for example, CLOCKWISE_90 maps NORTH to
        // EAST.
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
            rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as a rotation chosen from the current facing: with FRONT_BACK an
        // EAST facing becomes WEST, while NORTH stays NORTH.
        return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
        // Clients without pack visuals see a plain lodestone with no facing, the same vanilla
        // block the monitor's fallback item uses.
        if (!UiAssets.packVisuals(context)) return Blocks.LODESTONE.defaultBlockState();
        return StorageCrateBlock.Facing.visualFor(visualStates, state);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MonitorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only for a server level and only for the MONITOR block entity type;
        // in every other case it is null, so nothing ticks.
        if (level instanceof ServerLevel && type == ModBlockEntities.MONITOR) {
            // The cast of be to MonitorBlockEntity relies on the type comparison above; serverTick
            // receives the level as a ServerLevel.
            return (lvl, pos, st, be) -> ((MonitorBlockEntity) be).serverTick((ServerLevel) lvl, pos);
        }
        return null;
    }

    @Override
    public @Nullable ElementHolder createElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
        // Each placed monitor gets its own MonitorModel, whose displays start empty until a tick
        // sees a change.
        return new MonitorModel();
    }

    @Override
    public boolean tickElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
        // The model ticks so its onTick can refresh the icon and count.
        return true;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (!ProtectionGate.canUse(serverPlayer, world, pos)) { ProtectionGate.denied(serverPlayer); return InteractionResult.SUCCESS_SERVER; }
            // Only a secondary-use click clears the binding; a plain empty-hand click changes
            // nothing but still returns SUCCESS.
            if (world.getBlockEntity(pos) instanceof MonitorBlockEntity monitor && player.isSecondaryUseActive()) {
                monitor.clearBinding();
                serverPlayer.sendSystemMessage(Component.literal("Monitor cleared").withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (!ProtectionGate.canUse(serverPlayer, world, pos)) { ProtectionGate.denied(serverPlayer); return InteractionResult.SUCCESS_SERVER; }
            // Let the wrench handle its own use on this block.
            if (stack.getItem() instanceof WrenchItem) return InteractionResult.PASS;
            // Otherwise: bind this monitor to the held item.
            if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
            // Without a MonitorBlockEntity the method returns PASS rather than consuming the
            // click.
            if (!(world.getBlockEntity(pos) instanceof MonitorBlockEntity monitor)) return InteractionResult.PASS;
            // Display-only stacks, as UiAssets judges them, are never bound, but the click is
            // still consumed.
            if (UiAssets.isDisplayOnly(stack)) return InteractionResult.SUCCESS_SERVER;
            // Only the variant derived from the held stack is stored; this code leaves the stack
            // in the player's hand unchanged.
            monitor.bind(StoredVariant.of(stack));
            // The true flag sends the message to the action bar instead of chat.
            serverPlayer.sendSystemMessage(Component.literal("Monitoring ").append(stack.getHoverName()).withStyle(ChatFormatting.GREEN), true);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Element holder that draws the floating icon and count text; it remembers the last variant
     * and count it rendered so onTick can skip ticks where nothing changed.
     */
    public static final class MonitorModel extends BlockModel {
        /**
         * A scale of 0.55 on all three axes draws the item at a little over half size.
         */
        private static final Vector3f ICON_SCALE = new Vector3f(0.55f);

        private final ItemDisplayElement icon;
        private final TextDisplayElement label;
        /**
         * Starting values for change detection: a monitor that reports blank with any count other
         * than Long.MIN_VALUE differs from them and gets a first update, while one that matches
         * both is already shown correctly by the empty displays.
         */
        private StoredVariant lastVariant = StoredVariant.blank();
        private long lastCount = Long.MIN_VALUE;

        public MonitorModel() {
            // Floating item icon above the block.
            this.icon = ItemDisplayElementUtil.createSimple();
            this.icon.setScale(ICON_SCALE);
            this.icon.setBillboardMode(Display.BillboardConstraints.VERTICAL);
            // 1.02 blocks up puts the icon just above the top face; VERTICAL billboarding turns it
            // about the vertical axis to face each viewer.
            this.icon.setTranslation(new Vector3f(0, 1.02f, 0));
            // A view range of 0.6 shortens the distance at which the icon renders; the label uses
            // the same value.
            this.icon.setViewRange(0.6f);
            this.icon.setBrightness(Brightness.FULL_BRIGHT);
            this.addElement(this.icon);

            // Live count text under the icon.
            this.label = new TextDisplayElement(Component.empty());
            this.label.setBillboardMode(Display.BillboardConstraints.VERTICAL);
            this.label.setTranslation(new Vector3f(0, 0.55f, 0));
            // A background of 0 is fully transparent ARGB, so only the count text shows.
            this.label.setBackground(0);
            this.label.setViewRange(0.6f);
            this.label.setBrightness(Brightness.FULL_BRIGHT);
            this.addElement(this.label);
        }

        @Override
        protected void onTick() {
            // Ticks are skipped until the holder is attached to a block and placed in a world,
            // since both the block position and the world lookup need that.
            if (this.blockAware() == null || !this.inWorld()) return;
            var world = this.blockAware().getWorld();
            if (world == null) return;
            // If the block entity is gone or of another type, the displays keep whatever they last
            // showed.
            if (!(world.getBlockEntity(this.blockPos()) instanceof MonitorBlockEntity monitor)) return;

            StoredVariant variant = monitor.monitored();
            long count = monitor.cachedCount();
            // Both values must match for the tick to be skipped; for example, the same variant
            // with a count going from 64 to 65 still updates the label.
            if (variant.equals(lastVariant) && count == lastCount) return;
            lastVariant = variant;
            lastCount = count;

            if (variant.isBlank()) {
                icon.setItem(ItemStack.EMPTY);
                label.setText(Component.empty());
            } else {
                // One item of the variant is enough for the icon, because the label carries the
                // count.
                icon.setItem(variant.toStack(1));
                // A negative count is shown as a placeholder.
                label.setText(Component.literal(count < 0 ? "..." : UiAssets.countText(count)).withStyle(ChatFormatting.WHITE));
            }
            // Both elements start interpolation after every change, including a clear back to
            // empty.
            icon.startInterpolation();
            label.startInterpolation();
        }
    }
}
