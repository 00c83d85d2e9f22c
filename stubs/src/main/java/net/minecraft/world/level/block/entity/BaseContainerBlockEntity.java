// Stand-in for Minecraft: a block entity that is itself an item Container (chest, barrel, furnace...).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vanilla also keeps a lock and a custom name here, saves them with the contents and checks the
 * lock before opening a menu, but this stub has neither and opens no menu.
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract NonNullList<ItemStack> getItems();

    @Override
    public int getContainerSize() { return getItems().size(); }

    /** Breaking the block spills its contents, as the game does. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) Containers.dropContents(level, pos, this);
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : getItems()) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) { return getItems().get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(getItems(), slot, amount);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(getItems(), slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        int max = getMaxStackSize(stack);
        if (stack.getCount() > max) stack.setCount(max);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }

    @Override
    public void clearContent() {
        NonNullList<ItemStack> items = getItems();
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
    }
}
