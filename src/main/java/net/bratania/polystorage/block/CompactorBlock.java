package net.bratania.polystorage.block;

import eu.pb4.factorytools.api.block.FactoryBlock;
import eu.pb4.factorytools.api.virtualentity.BlockModel;
import eu.pb4.factorytools.api.virtualentity.ItemDisplayElementUtil;
import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.elements.DisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.ProtectionGate;
import net.bratania.polystorage.block.entity.CompactorBlockEntity;
import net.bratania.polystorage.gui.CompactorGui;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Brightness;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The compactor, oriented by {@link BlockStateProperties#HORIZONTAL_FACING}.
 * <p>
 * Polymer visuals follow the {@link StorageCrateBlock.Facing crate}: with the pack it's a
 * textured directional shell whose front carries a virtual item icon and count label;
 * without the pack it's a plain vanilla barrel.
 */
public class CompactorBlock extends Block implements EntityBlock, PolymerTexturedBlock, FactoryBlock {
	// Cosmetic visual states per facing — see StorageCrateBlock.Facing#requestVisuals.
	private final Map<Direction, BlockState> visualStates;

	public CompactorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// One visual state is requested per horizontal facing when the block is constructed.
		visualStates = StorageCrateBlock.Facing.requestVisuals(PolyStorage.id("block/compactor"));
		this.registerDefaultState(this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BlockStateProperties.HORIZONTAL_FACING);
	}

	@Override
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces the placer, so a player looking north places a block facing south.
		return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring is expressed as the rotation the mirror implies for the current facing.
		return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
	}

	@Override
	public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
		// Without the pack (vanilla client) show a plain vanilla barrel facing the same way;
		// with it, the textured shell for this facing.
		return !UiAssets.packVisuals(context)
				? Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING))
				: StorageCrateBlock.Facing.visualFor(visualStates, state);
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new CompactorBlockEntity(pos, state);
	}

	@Override
	public @Nullable ElementHolder createElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
		return new CompactorModel();
	}

	@Override
	public boolean tickElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
		// Returning true makes CompactorModel.onTick run, which polls the block entity for
		// changes.
		return true;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.SUCCESS;
		}
		// Protection check before opening the GUI.
		if (!ProtectionGate.canUse(serverPlayer, world, pos)) {
			ProtectionGate.denied(serverPlayer);
			return InteractionResult.SUCCESS_SERVER;
		}
		// If the block entity is missing or of another type, no GUI opens, but the click still
		// reports success.
		if (world.getBlockEntity(pos) instanceof CompactorBlockEntity compactor) {
			CompactorGui.open(serverPlayer, compactor);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Full pack: the bound item's icon and count label on the block's front face,
	 * following the block's facing live.
	 */
	public static final class CompactorModel extends BlockModel {
		/** Base yaw offset applied when turning elements to the facing. */
		private static final float MODEL_YAW = 180.0f;
		/** How far in front of the block centre the icon sits — just over the block edge. */
		private static final float ICON_DEPTH = 0.53f;
		/** Slightly less than the icon's depth, so the label sits closer to the face. */
		private static final float LABEL_DEPTH = 0.51f;
		private static final float ICON_Y = 0.1f;
		private static final float LABEL_Y = -0.38f;
		private static final Vector3f ICON_SCALE = new Vector3f(0.8f);
		private static final Vector3f LABEL_SCALE = new Vector3f(0.5f);

		private final ItemDisplayElement icon;
		private final TextDisplayElement label;

		private StoredVariant lastVariant = StoredVariant.blank();
		/**
		 * A null lastFacing guarantees the first tick differs from the cached values, so it
		 * positions and fills both elements.
		 */
		private long lastCount = Long.MIN_VALUE;
		private Direction lastFacing;

		public CompactorModel() {
			super();

			// The bound item icon.
			this.icon = ItemDisplayElementUtil.createSimple();
			this.icon.setScale(ICON_SCALE);
			// FIXED keeps the icon lying flat on the face instead of turning towards the viewer.
			this.icon.setBillboardMode(Display.BillboardConstraints.FIXED);
			this.icon.setViewRange(0.6f);
			// Full-bright, so the icon doesn't darken with the light level.
			this.icon.setBrightness(Brightness.FULL_BRIGHT);
			addElement(this.icon);

			// The count below the icon.
			this.label = new TextDisplayElement(Component.empty());
			this.label.setScale(LABEL_SCALE);
			this.label.setBillboardMode(Display.BillboardConstraints.FIXED);
			// An ARGB value of 0 has zero alpha, so the label has no visible backing panel.
			this.label.setBackground(0);
			this.label.setViewRange(0.6f);
			// Full-bright, as above, so the count text doesn't darken with the light level.
			this.label.setBrightness(Brightness.FULL_BRIGHT);
			addElement(this.label);
		}

		@Override
		protected void onTick() {
			// Nothing to show until the holder is attached to a block in a world.
			if (this.blockAware() == null || !this.inWorld()) return;
			ServerLevel world = this.blockAware().getWorld();
			if (world == null) return;
			if (world.getBlockEntity(this.blockPos()) instanceof CompactorBlockEntity compactor) {
				Direction facing = compactor.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
				StoredVariant variant = compactor.boundVariant();
				long count = compactor.boundCount();
				// Return early when nothing changed, so unchanged data is not resent every tick.
				if (facing == lastFacing && variant.equals(lastVariant) && count == lastCount) return;

				// Elements are re-placed only when the facing changes. Item and count changes
				// leave their positions alone.
				if (facing != lastFacing) {
					lastFacing = facing;
					place(this.icon, facing, ICON_DEPTH, ICON_Y);
					place(this.label, facing, LABEL_DEPTH, LABEL_Y);
				}

				this.lastVariant = variant;
				this.lastCount = count;
				// A blank binding clears both the icon and the label.
				if (variant.isBlank()) {
					this.icon.setItem(ItemStack.EMPTY);
					this.label.setText(Component.empty());
				} else {
					// The icon always shows a single item. The real count is shown only in the
					// label.
					this.icon.setItem(variant.toStack(1));
					this.label.setText(Component.literal(UiAssets.countText(count)).withStyle(ChatFormatting.WHITE));
				}
				this.icon.startInterpolation();
				this.label.startInterpolation();
			}
		}

		/** Positions an element on the given horizontal face, just proud of the block. */
		private static void place(DisplayElement element, Direction facing, float depth, float height) {
			Vec3 u = facing.getUnitVec3();
			// For NORTH (unit vector 0,0,-1) the icon sits at (0, 0.1, -0.53) and the label at (0,
			// -0.38, -0.51), just outside the face at 0.5.
			element.setTranslation(new Vector3f((float) u.x * depth, height, (float) u.z * depth));
			// Turn the element to face outward from the given facing.
			element.setLeftRotation(new Quaternionf().rotateY((float) Math.toRadians(MODEL_YAW - facing.toYRot())));
		}
	}
}
