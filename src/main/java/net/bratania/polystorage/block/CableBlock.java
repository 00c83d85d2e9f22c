/*
 * Implements a cable segment whose six boolean arm properties record which faces link to a
 * neighbour. Arms are recomputed in full on placement and one face at a time on neighbour shape
 * updates, both through the single rule in armConnected. The block entity is a NetworkNode, and a
 * severed face on either side of a link suppresses the arm. onConductorSeverChanged re-runs the
 * rule after a sever change. Clients without the pack see iron bars that mirror the four
 * horizontal arms; pack clients see a structure void that hosts a CableModel, which is rebuilt on
 * every block state update.
 */
package net.bratania.polystorage.block;

import eu.pb4.factorytools.api.block.FactoryBlock;
import eu.pb4.factorytools.api.virtualentity.BlockModel;
import eu.pb4.factorytools.api.virtualentity.ItemDisplayElementUtil;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.BlockAwareAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.entity.CableBlockEntity;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.NetworkNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A segment of the storage network cable.  Without the pack it shows as vanilla iron
 * bars whose side connections follow the cable's arms; with the pack it is an
 * invisible host for a virtual {@link CableModel}.  Its block entity is the
 * {@link NetworkNode}.
 *
 * <p>
 * <b>Arm rule:</b> an arm is shown towards a storage terminal, a network node whose
 * facing side is not severed, or a container, unless this cable's own side is severed.
 */
public class CableBlock extends Block implements EntityBlock, FactoryBlock {
	public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
	public static final BooleanProperty EAST = BlockStateProperties.EAST;
	public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
	public static final BooleanProperty WEST = BlockStateProperties.WEST;
	public static final BooleanProperty UP = BlockStateProperties.UP;
	public static final BooleanProperty DOWN = BlockStateProperties.DOWN;

	/** Which property arms each face. */
	static final Map<Direction, BooleanProperty> ARM = new EnumMap<>(Direction.class);
	static {
		// Every Direction is mapped, so ARM.get returns a property for any face; updateShape,
		// recomputeArms and CableModel.rebuild rely on that.
		ARM.put(Direction.NORTH, NORTH);
		ARM.put(Direction.EAST, EAST);
		ARM.put(Direction.SOUTH, SOUTH);
		ARM.put(Direction.WEST, WEST);
		ARM.put(Direction.UP, UP);
		ARM.put(Direction.DOWN, DOWN);
	}

	public CableBlock(BlockBehaviour.Properties properties) {
		super(properties);
		BlockState state = this.defaultBlockState();
		// The default state has no connections; placement and shape updates set the real arm
		// values afterwards.
		for (BooleanProperty arm : ARM.values()) {
			state = state.setValue(arm, false);
		}
		this.registerDefaultState(state);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// These properties are registered during the super constructor, which is why the
		// constructor body can already call setValue on them.
		builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
	}

	@Override
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		// The clicked position normally holds no NetworkNode yet, so only the neighbour checks in
		// armConnected decide the initial arms.
		return this.recomputeArms(context.getLevel(), context.getClickedPos(), this.defaultBlockState());
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader world, ScheduledTickAccess tickView,
			BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		// Only the arm facing the changed neighbour is re-evaluated; the other five keep their
		// current values.
		NetworkNode self = world.getBlockEntity(pos) instanceof NetworkNode node ? node : null;
		boolean connected = armConnected(world, pos, direction, self, neighborState, neighborPos);
		return state.setValue(ARM.get(direction), connected);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Only the four horizontal arms move; UP and DOWN are unchanged by any rotation.
		return switch (rotation) {
			// With only NORTH set, CLOCKWISE_90 gives EAST the old NORTH value, so only EAST ends
			// up set.
			case CLOCKWISE_90 -> cycle(state, NORTH, EAST, SOUTH, WEST);
			case CLOCKWISE_180 -> swap(swap(state, NORTH, SOUTH), EAST, WEST);
			// The reversed order shifts the other way: an arm that pointed north now points west.
			case COUNTERCLOCKWISE_90 -> cycle(state, NORTH, WEST, SOUTH, EAST);
			default -> state;
		};
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		return switch (mirror) {
			// LEFT_RIGHT exchanges north and south; FRONT_BACK exchanges east and west.
			case LEFT_RIGHT -> swap(state, NORTH, SOUTH);
			case FRONT_BACK -> swap(state, EAST, WEST);
			default -> state;
		};
	}

	private static BlockState swap(BlockState state, BooleanProperty a, BooleanProperty b) {
		// a's value is saved first; state is immutable, so state.getValue(b) still reads the
		// original.
		boolean aValue = state.getValue(a);
		return state.setValue(a, state.getValue(b)).setValue(b, aValue);
	}

	/** Shifts the four horizontal arms one step, mapping {@code d->a, c->d, b->c, a->b}. */
	private static BlockState cycle(BlockState state, BooleanProperty a, BooleanProperty b, BooleanProperty c,
			BooleanProperty d) {
		boolean aValue = state.getValue(a);
		// Every getValue reads the unchanged original state, so the four assignments act as one
		// simultaneous shift.
		return state.setValue(a, state.getValue(d))
				.setValue(d, state.getValue(c))
				.setValue(c, state.getValue(b))
				.setValue(b, aValue);
	}

	@Override
	public BlockState getPolymerBlockState(BlockState state, PacketContext context) {
		// No pack: iron bars, their side connections mirroring our horizontal arms.
		// With the pack: an invisible host; the look comes from the virtual CableModel.
		if (!UiAssets.packVisuals(context)) {
			// Iron bars carry the same four horizontal properties, so each arm value is copied
			// across; the vertical arms have no counterpart and are dropped.
			BlockState bars = Blocks.IRON_BARS.defaultBlockState();
			for (Direction direction : new Direction[] { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST }) {
				BooleanProperty arm = ARM.get(direction);
				BooleanProperty barArm = switch (direction) {
					case NORTH -> BlockStateProperties.NORTH;
					case EAST -> BlockStateProperties.EAST;
					case SOUTH -> BlockStateProperties.SOUTH;
					default -> BlockStateProperties.WEST;
				};
				bars = bars.setValue(barArm, state.getValue(arm));
			}
			return bars;
		}
		// A structure void gives pack clients an invisible block, so the CableModel's display
		// elements are the only visible shape.
		return Blocks.STRUCTURE_VOID.defaultBlockState();
	}

	@Override
	public BlockState getPolymerBreakEventBlockState(BlockState state, PacketContext context) {
		// Clients are shown an iron block as the block being broken, whatever the arms or the
		// pack.
		return Blocks.IRON_BLOCK.defaultBlockState();
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new CableBlockEntity(pos, state);
	}

	@Override
	public @Nullable ElementHolder createElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
		// Each cable position gets its own model, seeded with the state it had at creation; later
		// changes arrive through notifyUpdate.
		return new CableModel(initialBlockState);
	}

	/** Recomputes the six arm flags from the neighbours. */
	public BlockState recomputeArms(LevelReader world, BlockPos pos, BlockState base) {
		// The cable's own node lets a severed face on this side veto that arm before the neighbour
		// is examined.
		NetworkNode selfNode = world.getBlockEntity(pos) instanceof NetworkNode node ? node : null;
		BlockState state = base;
		for (Direction direction : ARM.keySet()) {
			BlockPos neighborPos = pos.relative(direction);
			state = state.setValue(ARM.get(direction),
					armConnected(world, pos, direction, selfNode,
							world.getBlockState(neighborPos), neighborPos));
		}
		return state;
	}

	private static boolean armConnected(LevelReader world, BlockPos pos, Direction face, @Nullable NetworkNode self,
			BlockState neighborState, BlockPos neighborPos) {
		// Checks in order: own side severed gives false, air gives false, a terminal block gives
		// true, a neighbour node gives true unless its opposite side is severed, and anything else
		// connects only if its block entity is a Container.
		if (self != null && self.isSevered(face)) {
			return false;
		}
		if (neighborState.isAir()) {
			return false;
		}
		if (neighborState.getBlock() instanceof StorageTerminalBlock) {
			return true;
		}
		BlockEntity neighbor = world.getBlockEntity(neighborPos);
		if (neighbor instanceof NetworkNode node) {
			// For example, this cable's EAST arm checks the neighbour's WEST side, so cutting
			// either end of the link removes both arms.
			return !node.isSevered(face.getOpposite());
		}
		return neighbor instanceof Container;
	}

	/** Called after a conductor's jack has been cut or healed. */
	public static void onConductorSeverChanged(Level level, BlockPos pos) {
		// This handles both the case where pos holds a cable and the case where it holds some
		// other conductor.
		BlockState state = level.getBlockState(pos);
		if (state.getBlock() instanceof CableBlock cable) {
			BlockState recomputed = cable.recomputeArms(level, pos, state);
			// An unchanged recompute yields the same canonical BlockState instance, so a reference
			// comparison is enough to detect a change.
			if (recomputed != state) {
				// UPDATE_ALL stores the new arms and also notifies the neighbours, so no separate
				// neighbour pass is needed.
				level.setBlock(pos, recomputed, Block.UPDATE_ALL);
				return;
			}
		}
		// Neighbouring cables re-run updateShape against pos, because their arm towards it depends
		// on whether this node's facing side is severed.
		state.updateNeighbourShapes(level, pos, Block.UPDATE_CLIENTS);
	}

	/**
	 * Full pack: a central node with a brace per active arm.
	 */
	public static final class CableModel extends BlockModel {
		/**
		 * The central node, drawn at the block centre without translation.
		 */
		private static final Vector3f NODE_SCALE = new Vector3f(0.75f);
		/** Brace cross-section, brace length, and the brace's offset from the block centre. */
		private static final float ARM_THICK = 0.5f, ARM_LEN = 1f, ARM_SHIFT = 0.25f;

		/**
		 * Shared template; addArm gives each element its own copy of it.
		 */
		private static final ItemStack MODEL_STACK = bridgedModelStack();

		/** A stone item stack bridged onto the cable model. */
		private static ItemStack bridgedModelStack() {
			// Stone only carries the stack; the ITEM_MODEL component chooses the model that is
			// rendered.
			ItemStack stack = new ItemStack(Items.STONE);
			stack.set(DataComponents.ITEM_MODEL, ResourcePackExtras.bridgeModel(PolyStorage.id("block/cable")));
			return stack;
		}

		/**
		 * Every element this model added, including the node, so that rebuild can remove them all.
		 */
		private final List<ItemDisplayElement> active = new ArrayList<>();
		/**
		 * The block state the current elements were built from; replaced on each block-state
		 * update.
		 */
		private BlockState state;

		public CableModel(BlockState state) {
			super();
			this.state = state;
			rebuild();
		}

		@Override
		public void notifyUpdate(HolderAttachment.UpdateType updateType) {
			// Other update types leave the elements as they are.
			if (updateType == BlockAwareAttachment.BLOCK_STATE_UPDATE) {
				this.state = this.blockState();
				rebuild();
			}
		}

		/** Removes all elements, then re-adds the node and one brace per connected arm. */
		private void rebuild() {
			// All elements are recreated, even arms whose flag did not change; with all six arms
			// set there are seven elements.
			for (ItemDisplayElement element : this.active) {
				removeElement(element);
			}
			this.active.clear();
			// The node is always added, so an isolated cable still shows its centre piece.
			addArm(NODE_SCALE, new Vector3f());
			for (Direction direction : Direction.values()) {
				if (this.state.getValue(ARM.get(direction))) {
					addArm(armScale(direction), armTranslation(direction));
				}
			}
		}

		private void addArm(Vector3f scale, Vector3f translation) {
			ItemDisplayElement element = ItemDisplayElementUtil.createSimple(MODEL_STACK.copy());
			element.setScale(scale);
			element.setTranslation(translation);
			element.setViewRange(0.5f);
			addElement(element);
			this.active.add(element);
		}

		/** A brace stretched along the axis of {@code direction}. */
		private static Vector3f armScale(Direction direction) {
			// ARM_LEN lies along the direction's axis and ARM_THICK across the other two, so EAST
			// and WEST share a scale and differ only in translation.
			return switch (direction.getAxis()) {
				case X -> new Vector3f(ARM_LEN, ARM_THICK, ARM_THICK);
				case Y -> new Vector3f(ARM_THICK, ARM_LEN, ARM_THICK);
				case Z -> new Vector3f(ARM_THICK, ARM_THICK, ARM_LEN);
			};
		}

		private static Vector3f armTranslation(Direction direction) {
			// The step values are -1, 0 or 1, so the brace moves ARM_SHIFT towards its face: WEST
			// gives (-0.25, 0, 0) and UP gives (0, 0.25, 0).
			return new Vector3f(direction.getStepX() * ARM_SHIFT, direction.getStepY() * ARM_SHIFT,
					direction.getStepZ() * ARM_SHIFT);
		}
	}
}
