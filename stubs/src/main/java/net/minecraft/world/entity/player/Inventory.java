// Stand-in for Minecraft: a player's inventory: 36 main slots (0-8 hotbar), then armour, offhand, body and saddle mapped to equipment.
package net.minecraft.world.entity.player;

import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * The 36 main stacks sit in a list, and slots 36 to 42 pass to the player's equipment. Adding
 * items, change tracking and the validity check do less than the game's.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;
    public static final Map<Integer, EquipmentSlot> EQUIPMENT_SLOT_MAPPING = Map.of(
            36, EquipmentSlot.FEET, 37, EquipmentSlot.LEGS, 38, EquipmentSlot.CHEST, 39, EquipmentSlot.HEAD,
            40, EquipmentSlot.OFFHAND, 41, EquipmentSlot.BODY, 42, EquipmentSlot.SADDLE);

    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }
    public ItemStack getSelectedItem() { return items.get(selected); }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return NOT_FOUND_INDEX;
    }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable()
                && dest.getCount() < maxFor(dest);
    }

    private int maxFor(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    /** The selected slot, the offhand, then the main slots, whichever can take more of the stack. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return NOT_FOUND_INDEX;
    }

    /** Merges into matching stacks, then empty slots; shrinks {@code stack} by what fitted. True if anything moved. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    /**
     * The game puts a damaged item whole into a free slot only, sets the slot's pop time, and
     * empties the stack for a player with infinite materials when nothing fits; this loop does
     * none of these.
     */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        int last;
        do {
            last = stack.getCount();
            stack.setCount(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < last);
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
        return slot == NOT_FOUND_INDEX ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack existing = getItem(slot);
        if (existing.isEmpty()) {
            int move = Math.min(count, maxFor(stack));
            setItem(slot, stack.copyWithCount(move));
            return count - move;
        }
        if (!ItemStack.isSameItemSameComponents(existing, stack)) return count;
        int move = Math.min(count, maxFor(existing) - existing.getCount());
        if (move <= 0) return count;
        existing.grow(move);
        return count - move;
    }

    public void placeItemBackInInventory(ItemStack stack) { placeItemBackInInventory(stack, true); }

    /** Adds the whole stack (it is emptied); whatever does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        // sendPacket is ignored, so no slot update goes to the client, whereas the game sends one
        // to a ServerPlayer whenever a part is added.
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
            if (slot == NOT_FOUND_INDEX) {
                player.drop(stack.copy(), false);
                stack.setCount(0);
                break;
            }
            int room = stack.getMaxStackSize() - getItem(slot).getCount();
            if (room <= 0) break;
            ItemStack part = stack.split(room);
            add(slot, part);
            if (!part.isEmpty()) stack.grow(part.getCount()); // could not fit after all: retry / drop next round
            if (!part.isEmpty() && part.getCount() == room) { player.drop(stack.copy(), false); stack.setCount(0); }
        }
    }

    public void removeItem(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i) == stack) { setItem(i, ItemStack.EMPTY); return; }
        }
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        }
        return false;
    }

    // ---- Container ----
    @Override public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT_SLOT_MAPPING.size(); }

    @Override public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
        return equipmentSlot == null ? ItemStack.EMPTY : player.getItemBySlot(equipmentSlot);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.EMPTY;
        if (slot >= 0 && slot < INVENTORY_SIZE) items.set(slot, stack);
        else {
            EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
            if (equipmentSlot != null) player.setItemSlot(equipmentSlot, stack);
        }
        setChanged();
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY); else setChanged();
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * The game counts each change here; this stub does nothing.
     */
    @Override public void setChanged() {}
    /**
     * The game checks that the given player is within 4 blocks of the owner; here the argument is
     * ignored and only the owner's removal counts.
     */
    @Override public boolean stillValid(Player player) { return !this.player.isRemoved(); }
    @Override public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
}
