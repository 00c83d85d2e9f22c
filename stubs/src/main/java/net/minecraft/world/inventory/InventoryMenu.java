// Stand-in for Minecraft: the player's own inventory screen (2x2 craft area, armour, main, hotbar, offhand), open when no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final int INV_SLOT_START = 9, INV_SLOT_END = 36;
    public static final int USE_ROW_SLOT_START = 36, USE_ROW_SLOT_END = 45;

    public final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        this.active = active;
        this.owner = owner;
        // The 2x2 crafting area is not simulated: its slots take nothing.
        SimpleContainer craft = new SimpleContainer(5);
        for (int i = 0; i < 5; i++) {
            addSlot(new Slot(craft, i, 0, 0) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }
            });
        }
        // Armour slots are plain slots here, taking any item; the game's armour slots accept only
        // gear for that body part.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 0, 0));
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 0, 0));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 0, 0));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 0, 0));
    }

    @Override public boolean stillValid(Player player) { return true; }

    /** Shift-click: main <-> hotbar; armour, offhand and craft slots empty into main + hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        // The game first sends armour and shields from main or hotbar to their equipment slots;
        // here they only move between main and hotbar.
        if (index >= INV_SLOT_START && index < INV_SLOT_END) moved = moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false);
        else if (index >= USE_ROW_SLOT_START && index < USE_ROW_SLOT_END) moved = moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false);
        else moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original); else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
