// Stand-in for Minecraft: one slot of a menu, a view of a container slot with placement/pick-up rules.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    protected void onSwapCraft(int count) { }

    public void onTake(Player player, ItemStack stack) { setChanged(); }

    public boolean mayPlace(ItemStack stack) { return true; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }

    public void setByPlayer(ItemStack stack) { setByPlayer(stack, getItem()); }
    public void setByPlayer(ItemStack stack, ItemStack previous) { set(stack); }
    public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public void setChanged() { container.setChanged(); }

    public int getMaxStackSize() { return container.getMaxStackSize(); }
    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }
    public boolean mayPickup(Player player) { return true; }

    public Optional<ItemStack> tryRemove(int amount, int maxAmount, Player player) {
        if (!mayPickup(player)) return Optional.empty();
        if (!allowModification(player) && maxAmount < getItem().getCount()) return Optional.empty();
        amount = Math.min(amount, maxAmount);
        ItemStack result = remove(amount);
        if (result.isEmpty()) return Optional.empty();
        if (getItem().isEmpty()) setByPlayer(ItemStack.EMPTY, result);
        return Optional.of(result);
    }

    public ItemStack safeTake(int amount, int maxAmount, Player player) {
        Optional<ItemStack> result = tryRemove(amount, maxAmount, player);
        result.ifPresent(stack -> onTake(player, stack));
        return result.orElse(ItemStack.EMPTY);
    }

    public ItemStack safeInsert(ItemStack stack) { return safeInsert(stack, stack.getCount()); }

    /** Moves up to {@code amount} of {@code stack} into this slot (the argument shrinks); returns the argument. */
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack current = getItem();
        int move = Math.min(Math.min(amount, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (move <= 0) return stack;
        if (current.isEmpty()) {
            setByPlayer(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(move);
            current.grow(move);
            setByPlayer(current);
        }
        return stack;
    }

    public boolean allowModification(Player player) { return mayPickup(player) && mayPlace(getItem()); }
}
