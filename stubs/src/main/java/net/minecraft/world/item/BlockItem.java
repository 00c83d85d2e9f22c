// Stand-in for Minecraft: the item form of a block; using it on a block places the block (with any saved block entity data).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jetbrains.annotations.Nullable;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return this.place(new BlockPlaceContext(context));
    }

    /** Places the block as the game does: state for placement, setBlock, saved block entity data, setPlacedBy, one item used. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext placeContext = this.updatePlacementContext(context);
        if (placeContext == null) return InteractionResult.FAIL;
        BlockState state = this.getPlacementState(placeContext);
        if (state == null) return InteractionResult.FAIL;
        if (!this.placeBlock(placeContext, state)) return InteractionResult.FAIL;
        BlockPos pos = placeContext.getClickedPos();
        Level level = placeContext.getLevel();
        Player player = placeContext.getPlayer();
        ItemStack stack = placeContext.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            updateCustomBlockEntityTag(level, player, pos, stack);
            placed = level.getBlockState(pos);
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        // This shrinks the stack even for creative players; the game consumes through the player,
        // which leaves the stack whole for players with infinite materials.
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    @Nullable
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) { return context; }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = this.getBlock().getStateForPlacement(context);
        return state != null && this.canPlace(context, state) ? state : null;
    }

    /**
     * Always true here; the game checks that the state can survive at the position (for blocks
     * that must) and that no entity is in the way.
     */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) { return true; }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE);
    }

    /** Loads the stack's BLOCK_ENTITY_DATA (when its "id" matches) into the placed block entity, merged over its current data. */
    public static boolean updateCustomBlockEntityTag(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
        // Unlike the game, no check here keeps operator-only block entity types from taking saved
        // data from a player who cannot use game-master blocks.
        if (level.isClientSide()) return false;
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null || data.isEmpty()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return false;
        CompoundTag tag = data.copyTag();
        String id = tag.getStringOr("id", "");
        var typeKey = BlockEntityType.getKey(be.getType());
        if (typeKey == null || !typeKey.toString().equals(id)) return false;
        tag.remove("id");
        CompoundTag current = be.saveCustomOnly(level.registryAccess());
        CompoundTag merged = current.copy().merge(tag);
        if (merged.equals(current)) return false;
        be.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), merged));
        be.setChanged();
        return true;
    }

    /** Stores a block entity's saved data (plus the type's "id") on the stack, or clears it when there is none. */
    public static void setBlockEntityData(ItemStack stack, BlockEntityType<?> type, TagValueOutput output) {
        output.discard("id");
        if (output.isEmpty()) {
            stack.remove(DataComponents.BLOCK_ENTITY_DATA);
        } else {
            BlockEntity.addEntityType(output, type);
            stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(output.buildResult()));
        }
    }

    public Block getBlock() { return this.block; }

}
