// Stand-in for Minecraft: a menu (open screen) of slots with a carried stack; clicked() applies the game's click rules.
package net.minecraft.world.inventory;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new HashSet<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) items.add(slot.getItem());
        return items;
    }

    public boolean isValidSlotIndex(int slotIndex) {
        return slotIndex == -1 || slotIndex == SLOT_CLICKED_OUTSIDE || slotIndex >= 0 && slotIndex < slots.size();
    }

    public ItemStack getCarried() { return carried; }
    /**
     * Null becomes the empty stack here, while the game stores the argument as given.
     */
    public void setCarried(ItemStack carried) { this.carried = carried == null ? ItemStack.EMPTY : carried; }

    public int incrementStateId() { stateId = stateId + 1 & 32767; return stateId; }

    /** Sends changed slots to the client; no client here, so only the state id moves. */
    public void broadcastChanges() { }
    public void sendAllDataToRemote() { incrementStateId(); }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    public boolean canTakeItemForPickAll(ItemStack carried, Slot target) { return true; }
    public boolean canDragTo(Slot slot) { return true; }

    /** Closing: a carried stack goes back to the player (dropped if the player is gone). */
    public void removed(Player player) {
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            ItemStack stack = carried;
            carried = ItemStack.EMPTY;
            dropOrPlaceInInventory(player, stack);
        }
    }

    private static void dropOrPlaceInInventory(Player player, ItemStack stack) {
        // Any removed player drops the stack here, whereas the game still places the stack back
        // into the inventory of a player removed by a dimension change.
        boolean gone = player.isRemoved() || player instanceof ServerPlayer sp && sp.hasDisconnected();
        if (gone) player.drop(stack, false);
        else player.getInventory().placeItemBackInInventory(stack);
    }

    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        // Exceptions from doClick propagate as thrown here, while the game catches them and
        // rethrows them wrapped in a crash report for the container click.
        doClick(slotIndex, button, input, player);
    }

    private void doClick(int slotIndex, int button, ContainerInput input, Player player) {
        Inventory inventory = player.getInventory();
        if (input == ContainerInput.QUICK_CRAFT) {
            int previous = quickcraftStatus;
            quickcraftStatus = getQuickcraftHeader(button);
            if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus) {
                resetQuickCraft();
            } else if (getCarried().isEmpty()) {
                resetQuickCraft();
            } else if (quickcraftStatus == 0) {
                quickcraftType = getQuickcraftType(button);
                // Only types 0 (split evenly) and 1 (one per slot) pass this check; the game also
                // accepts type 2, the drag that fills each slot, for players with infinite
                // materials.
                if (isValidQuickcraftType(quickcraftType)) {
                    quickcraftStatus = 1;
                    quickcraftSlots.clear();
                } else {
                    resetQuickCraft();
                }
            } else if (quickcraftStatus == 1) {
                if (slotIndex < 0) return;
                Slot slot = slots.get(slotIndex);
                ItemStack stack = getCarried();
                if (canItemQuickReplace(slot, stack, true) && slot.mayPlace(stack)
                        && stack.getCount() > quickcraftSlots.size() && canDragTo(slot)) {
                    quickcraftSlots.add(slot);
                }
            } else if (quickcraftStatus == 2) {
                if (!quickcraftSlots.isEmpty()) {
                    if (quickcraftSlots.size() == 1) {
                        int only = quickcraftSlots.iterator().next().index;
                        resetQuickCraft();
                        doClick(only, quickcraftType, ContainerInput.PICKUP, player);
                        return;
                    }
                    ItemStack source = getCarried().copy();
                    if (source.isEmpty()) { resetQuickCraft(); return; }
                    int remaining = getCarried().getCount();
                    for (Slot slot : quickcraftSlots) {
                        ItemStack stack = getCarried();
                        if (slot != null && canItemQuickReplace(slot, stack, true) && slot.mayPlace(stack)
                                && stack.getCount() >= quickcraftSlots.size() && canDragTo(slot)) {
                            int existing = slot.hasItem() ? slot.getItem().getCount() : 0;
                            int max = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                            int place = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, source) + existing, max);
                            remaining -= place - existing;
                            slot.setByPlayer(source.copyWithCount(place));
                        }
                    }
                    source.setCount(remaining);
                    setCarried(source);
                }
                resetQuickCraft();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotIndex == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                        if (getCarried().isEmpty()) setCarried(ItemStack.EMPTY);
                    }
                }
            } else if (input == ContainerInput.QUICK_MOVE) {
                if (slotIndex < 0) return;
                Slot slot = slots.get(slotIndex);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotIndex);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotIndex);
                }
            } else {
                if (slotIndex < 0) return;
                Slot slot = slots.get(slotIndex);
                ItemStack slotItem = slot.getItem();
                ItemStack stack = getCarried();
                // The game first offers the click to the items' own stacked-on hooks (as bundles
                // use) and only falls back to these plain rules when neither item takes it; this
                // stub always applies the plain rules.
                if (slotItem.isEmpty()) {
                    if (!stack.isEmpty()) {
                        int amount = action == ClickAction.PRIMARY ? stack.getCount() : 1;
                        ItemStack rest = slot.safeInsert(stack, amount);
                        setCarried(rest.isEmpty() ? ItemStack.EMPTY : rest);
                    }
                } else if (slot.mayPickup(player)) {
                    if (stack.isEmpty()) {
                        int amount = action == ClickAction.PRIMARY ? slotItem.getCount() : (slotItem.getCount() + 1) / 2;
                        Optional<ItemStack> taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                        taken.ifPresent(t -> { setCarried(t); slot.onTake(player, t); });
                    } else if (slot.mayPlace(stack)) {
                        if (ItemStack.isSameItemSameComponents(slotItem, stack)) {
                            int amount = action == ClickAction.PRIMARY ? stack.getCount() : 1;
                            ItemStack rest = slot.safeInsert(stack, amount);
                            setCarried(rest.isEmpty() ? ItemStack.EMPTY : rest);
                        } else if (stack.getCount() <= slot.getMaxStackSize(stack)) {
                            setCarried(slotItem);
                            slot.setByPlayer(stack);
                        }
                    } else if (ItemStack.isSameItemSameComponents(slotItem, stack)) {
                        Optional<ItemStack> taken = slot.tryRemove(slotItem.getCount(), stack.getMaxStackSize() - stack.getCount(), player);
                        taken.ifPresent(t -> { stack.grow(t.getCount()); slot.onTake(player, t); });
                    }
                }
                slot.setChanged();
            }
        } else if (input == ContainerInput.SWAP && (button >= 0 && button < 9 || button == 40)) {
            if (slotIndex < 0) return;
            ItemStack invItem = inventory.getItem(button);
            Slot slot = slots.get(slotIndex);
            ItemStack slotItem = slot.getItem();
            if (!invItem.isEmpty() || !slotItem.isEmpty()) {
                if (invItem.isEmpty()) {
                    if (slot.mayPickup(player)) {
                        inventory.setItem(button, slotItem);
                        slot.onSwapCraft(slotItem.getCount());
                        slot.setByPlayer(ItemStack.EMPTY);
                        slot.onTake(player, slotItem);
                    }
                } else if (slotItem.isEmpty()) {
                    if (slot.mayPlace(invItem)) {
                        int max = slot.getMaxStackSize(invItem);
                        if (invItem.getCount() > max) {
                            slot.setByPlayer(invItem.split(max));
                        } else {
                            inventory.setItem(button, ItemStack.EMPTY);
                            slot.setByPlayer(invItem);
                        }
                    }
                } else if (slot.mayPickup(player) && slot.mayPlace(invItem)) {
                    int max = slot.getMaxStackSize(invItem);
                    if (invItem.getCount() > max) {
                        slot.setByPlayer(invItem.split(max));
                        slot.onTake(player, slotItem);
                        if (!inventory.add(slotItem)) player.drop(slotItem, true);
                    } else {
                        inventory.setItem(button, slotItem);
                        slot.setByPlayer(invItem);
                        slot.onTake(player, slotItem);
                    }
                }
            }
        } else if (input == ContainerInput.THROW && getCarried().isEmpty() && slotIndex >= 0) {
            Slot slot = slots.get(slotIndex);
            int amount = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
            player.drop(thrown, true);
            if (button == 1) {
                while (!thrown.isEmpty() && ItemStack.isSameItem(slot.getItem(), thrown)) {
                    thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
                    player.drop(thrown, true);
                }
            }
        } else if (input == ContainerInput.PICKUP_ALL && slotIndex >= 0) {
            Slot slot = slots.get(slotIndex);
            ItemStack stack = getCarried();
            if (!stack.isEmpty() && (!slot.hasItem() || !slot.mayPickup(player))) {
                int start = button == 0 ? 0 : slots.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < slots.size() && stack.getCount() < stack.getMaxStackSize(); i += step) {
                        Slot other = slots.get(i);
                        if (other.hasItem() && canItemQuickReplace(other, stack, true) && other.mayPickup(player)
                                && canTakeItemForPickAll(stack, other)) {
                            ItemStack there = other.getItem();
                            if (pass != 0 || there.getCount() != there.getMaxStackSize()) {
                                ItemStack taken = other.safeTake(there.getCount(), stack.getMaxStackSize() - stack.getCount(), player);
                                stack.grow(taken.getCount());
                            }
                        }
                    }
                }
            }
        }
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    /** Merges then places {@code stack} into slots [start, end) (reverse when asked); the argument shrinks. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack dest = slot.getItem();
                if (!dest.isEmpty() && ItemStack.isSameItemSameComponents(stack, dest)) {
                    int total = dest.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(dest);
                    if (total <= max) {
                        stack.setCount(0);
                        dest.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (dest.getCount() < max) {
                        stack.shrink(max - dest.getCount());
                        dest.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    public static int getQuickcraftType(int mask) { return mask >> 2 & 3; }
    public static int getQuickcraftHeader(int mask) { return mask & 3; }

    public static boolean isValidQuickcraftType(int type) {
        return type == 0 || type == 1;
    }

    public static boolean canItemQuickReplace(@Nullable Slot slot, ItemStack stack, boolean ignoreSize) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (ignoreSize ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case 0 -> stack.getCount() / slots.size();
            case 1 -> 1;
            // Type 2 falls to the default here and places the whole carried count, while the game
            // places the item's max stack size for it.
            default -> stack.getCount();
        };
    }
}
