// Stand-in for Minecraft: how the server applies a player's block/item interactions (use on a block, use in the air, break).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public void tick() { }

    /**
     * As the game routes a right click on a block: unless sneaking with something in a hand, the block's
     * useItemOn runs first, then (for TRY_WITH_EMPTY_HAND with the main hand) its useWithoutItem; if the
     * block did not consume the action, the held item's useOn runs.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        boolean holdingSomething = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean suppressUsingBlock = player.isSecondaryUseActive() && holdingSomething;
        if (!suppressUsingBlock) {
            InteractionResult itemUse = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (itemUse.consumesAction()) return itemUse;
            if (itemUse == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult use = state.useWithoutItem(level, player, hit);
                if (use.consumesAction()) return use;
            }
        }
        if (!stack.isEmpty()) {
            return stack.getItem().useOn(new UseOnContext(player, hand, hit));
        }
        return InteractionResult.PASS;
    }

    /** A right click in the air: the held item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().use(level, player, hand);
    }

    /** Breaks the block at {@code pos} as the player, dropping its items. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        return level.destroyBlock(pos, true);
    }
}
