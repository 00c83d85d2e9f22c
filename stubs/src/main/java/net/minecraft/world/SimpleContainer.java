// Stand-in for Minecraft: a plain in-memory container of N slots that merges added stacks and notifies listeners.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    @Nullable
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... items) {
        this.size = items.length;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        for (int i = 0; i < items.length; i++) this.items.set(i, items[i]);
    }

    public void addListener(ContainerListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        if (listeners != null) listeners.remove(listener);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public List<ItemStack> removeAllItems() {
        List<ItemStack> out = items.stream().filter(s -> !s.isEmpty()).collect(Collectors.toList());
        clearContent();
        return out;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    public ItemStack removeItemType(Item item, int amount) {
        ItemStack out = new ItemStack(item, 0);
        for (int i = size - 1; i >= 0; i--) {
            ItemStack stack = getItem(i);
            if (stack.getItem() == item) {
                int take = amount - out.getCount();
                ItemStack taken = stack.split(take);
                out.grow(taken.getCount());
                if (out.getCount() == amount) break;
            }
        }
        if (!out.isEmpty()) setChanged();
        return out;
    }

    /** Adds a copy of {@code stack}: first onto matching stacks, then into empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack remaining = stack.copy();
        moveItemToOccupiedSlotsWithSameType(remaining);
        if (remaining.isEmpty()) return ItemStack.EMPTY;
        moveItemToEmptySlots(remaining);
        return remaining.isEmpty() ? ItemStack.EMPTY : remaining;
    }

    public boolean canAddItem(ItemStack stack) {
        for (ItemStack existing : items) {
            if (existing.isEmpty() || ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < getMaxStackSize(existing)) return true;
        }
        return false;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items.get(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        int max = getMaxStackSize(stack);
        if (stack.getCount() > max) stack.setCount(max);
        setChanged();
    }

    @Override
    public int getContainerSize() { return size; }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public void setChanged() {
        if (listeners != null) for (ContainerListener listener : List.copyOf(listeners)) listener.containerChanged(this);
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

    public NonNullList<ItemStack> getItems() { return items; }

    @Override
    public String toString() {
        return items.stream().filter(s -> !s.isEmpty()).toList().toString();
    }

    private void moveItemToEmptySlots(ItemStack stack) {
        for (int i = 0; i < size; i++) {
            if (getItem(i).isEmpty()) {
                ItemStack moved = stack.copy();
                stack.setCount(0);
                setItem(i, moved);
                return;
            }
        }
    }

    private void moveItemToOccupiedSlotsWithSameType(ItemStack stack) {
        for (int i = 0; i < size; i++) {
            ItemStack existing = getItem(i);
            if (ItemStack.isSameItemSameComponents(existing, stack)) {
                moveItemsBetweenStacks(stack, existing);
                if (stack.isEmpty()) return;
            }
        }
    }

    private void moveItemsBetweenStacks(ItemStack from, ItemStack to) {
        int max = getMaxStackSize(to);
        int move = Math.min(from.getCount(), max - to.getCount());
        if (move > 0) {
            to.grow(move);
            from.shrink(move);
            setChanged();
        }
    }
}
