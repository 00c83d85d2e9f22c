// Stand-in for Minecraft: the overridable behaviour of a block (shape updates, use, rotation) and its settings.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public abstract class BlockBehaviour {
    protected static final Direction[] UPDATE_SHAPE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    protected final BlockBehaviour.Properties properties;
    protected final boolean hasCollision;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        // No id check here; Minecraft's constructor fails with "Block id not set" when the
        // properties carry no id.
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    protected abstract Block asBlock();

    public BlockBehaviour.Properties properties() { return properties; }

    /** Lets this block answer a change of its neighbour on {@code direction}; returns the (possibly new) state. */
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(this.asBlock().asItem()));
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {}

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public static class Properties {
        @Nullable ResourceKey<Block> id;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;
        boolean noLootTable;

        private Properties() {}

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public Properties noCollision() { this.hasCollision = false; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties air() { this.isAir = true; return this; }
        public Properties noLootTable() { this.noLootTable = true; return this; }
        /** Hardness and blast resistance: breaking takes no time and nothing explodes here, so it is not kept. */
        public Properties strength(float strength) { return this; }

        @Nullable public ResourceKey<Block> id() { return id; }
        public boolean hasLootTable() { return !noLootTable; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean isAir() { return ((BlockBehaviour) owner).properties.isAir; }
        public boolean canBeReplaced() { return ((BlockBehaviour) owner).properties.replaceable; }
        public boolean canBeReplaced(BlockPlaceContext context) { return ((BlockBehaviour) owner).canBeReplaced(asState(), context); }
        public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
        /**
         * Collision alone decides here; Minecraft's blocksMotion also requires a solid state and
         * excludes cobweb and bamboo sapling.
         */
        public boolean blocksMotion() { return ((BlockBehaviour) owner).hasCollision; }

        public BlockState rotate(Rotation rotation) { return ((BlockBehaviour) owner).rotate(asState(), rotation); }
        public BlockState mirror(Mirror mirror) { return ((BlockBehaviour) owner).mirror(asState(), mirror); }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction direction,
                BlockPos neighborPos, BlockState neighborState, RandomSource random) {
            return ((BlockBehaviour) owner).updateShape(asState(), level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
        }

        public final void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags) {
            updateNeighbourShapes(level, pos, flags, Block.UPDATE_LIMIT);
        }

        /** Asks each of the six neighbours to recompute its own state against this one, as the game does after a change. */
        public final void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
            for (Direction direction : UPDATE_SHAPE_ORDER) {
                BlockPos neighborPos = pos.relative(direction);
                level.neighborShapeChanged(direction.getOpposite(), neighborPos, pos, asState(), flags, recursionLeft);
            }
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
            return ((BlockBehaviour) owner).useItemOn(stack, asState(), level, hitResult.getBlockPos(), player, hand, hitResult);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
            return ((BlockBehaviour) owner).useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            ((BlockBehaviour) owner).onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
            ((BlockBehaviour) owner).affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            ((BlockBehaviour) owner).tick(asState(), level, pos, random);
        }

        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
            return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, asState(), type) : null;
        }
    }
}
