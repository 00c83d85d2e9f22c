/*
 * Shows a 9x1 menu over a storage crate block entity. The first slots are real slots over the
 * crate's cell container, index 7 is a priority button and the remaining indices are display-only
 * filler. Shift-clicks move whole cell stacks between the player's inventory and the first free
 * cell slot. The drop key over a cell slot toggles that cell's partition between empty and the
 * distinct variants it stores. The GUI closes once the crate is removed, purges display-only
 * copies every tenth tick and on removal, and throws away such copies from the cursor or on drop.
 */
package net.bratania.polystorage.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.entity.StorageCrateBlockEntity;
import net.bratania.polystorage.item.CellIO;
import net.bratania.polystorage.item.StorageCellItem;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Storage Crate's inventory: the crate's cell slots (shift-click in/out) plus the crate's one
 * setting, a priority button. Partitioning is done in-slot: pressing the drop key over a cell pins it
 * to the types it currently stores; pressing it again clears the partition.
 */
public class CrateGui extends SimpleGui {

    /**
     * Sits in the single 9-slot row, so the cell container must stay at most 7 slots. Otherwise
     * the button would replace a cell slot.
     */
    private static final int SLOT_PRIORITY = 7;

    private final StorageCrateBlockEntity crate;
    private final Container cells;
    private final boolean mappedIcons;
    private int tickCounter;

    /** Opens the GUI for the player. */
    public static void open(ServerPlayer player, StorageCrateBlockEntity crate) {
        var gui = new CrateGui(player, crate);
        gui.open();
    }

    /**
     * Uses the crate's custom name as the title when it has one, and "Storage Crate" otherwise.
     */
    private CrateGui(ServerPlayer player, StorageCrateBlockEntity crate) {
        super(MenuType.GENERIC_9x1, player, false);
        this.crate = crate;
        this.cells = crate.cells();
        this.mappedIcons = UiAssets.mappedIcons(player);
        setTitle(crate.customName() != null ? crate.customName() : Component.literal("Storage Crate"));
        for (int i = 0; i < cells.getContainerSize(); i++) {
            setSlot(i, new CellSlot(crate, cells, i));
        }
        drawExtras();
    }

    /**
     * Skips the priority index while filling. With 5 cells, for example, indices 5, 6 and 8 get
     * filler and 7 gets the button.
     */
    private void drawExtras() {
        for (int slot = cells.getContainerSize(); slot < getSize(); slot++) {
            if (slot != SLOT_PRIORITY) {
                setSlot(slot, filler().build());
            }
        }
        setSlot(SLOT_PRIORITY, new GuiElementBuilder(UiAssets.icon("priority", mappedIcons))
                .setItemName(Component.literal("Priority: " + crate.priority()).withStyle(ChatFormatting.AQUA))
                .setLore(List.of(
                        Component.literal("Higher priority fills and empties first").withStyle(ChatFormatting.GRAY),
                        Component.literal("Left: +1 - Right: -1").withStyle(ChatFormatting.DARK_GRAY)))
                .setCallback((index, type, action, g) -> onPriorityClick(type))
                .build());
    }

    private GuiElementBuilder filler() {
        return UiAssets.markDisplayOnly(new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)))
                .setItemName(Component.empty());
    }

    private void onPriorityClick(ClickType type) {
        if (type.isDragging || !(type.isLeft || type.isRight) || crate.isRemoved()) {
            return;
        }
        // Left adds 1 and right subtracts 1, with no bounds checked here. A crate at priority 0
        // goes to -1 on a right-click.
        crate.setPriority(crate.priority() + (type.isRight ? -1 : 1));
        drawExtras();
        // Force a full resync for Bedrock clients.
        UiAssets.resyncIfBedrock(getPlayer());
    }

    /** Pins the cell in the slot to the types it stores; if it is already partitioned, clears that. */
    private void onPartitionKey(int slot) {
        // Ignores a removed crate and any index outside the cell slots, for example the priority
        // button or filler.
        if (crate.isRemoved() || slot < 0 || slot >= cells.getContainerSize()) {
            return;
        }
        ItemStack cell = cells.getItem(slot);
        if (!(cell.getItem() instanceof StorageCellItem)) {
            return;
        }
        // A cell that already has a partition is cleared to an empty list. Otherwise the stored
        // variants are collected once each, in entry order. Entries of coal, coal and iron give
        // [coal, iron] and the message "Partitioned to 2 stored types".
        if (!StorageCellItem.partition(cell).isEmpty()) {
            StorageCellItem.setPartition(cell, List.of());
            getPlayer().sendSystemMessage(Component.literal("Partition cleared").withStyle(ChatFormatting.GRAY), true);
        } else {
            var types = new ArrayList<StoredVariant>();
            for (StoredEntry entry : StorageCellItem.entries(cell)) {
                if (!types.contains(entry.variant())) {
                    types.add(entry.variant());
                }
            }
            // An empty cell gets no partition, and the method returns before marking the container
            // changed.
            if (types.isEmpty()) {
                getPlayer().sendSystemMessage(Component.literal("Nothing stored to partition to").withStyle(ChatFormatting.RED), true);
                return;
            }
            StorageCellItem.setPartition(cell, types);
            getPlayer().sendSystemMessage(
                    Component.literal("Partitioned to " + types.size() + " stored type" + (types.size() == 1 ? "" : "s"))
                            .withStyle(ChatFormatting.GREEN), true);
        }
        // The cell stack was edited in place rather than replaced, so the container is marked
        // changed explicitly.
        cells.setChanged();
        // Force a full resync for Bedrock clients.
        UiAssets.resyncIfBedrock(getPlayer());
    }

    // Shift-click moves cells between the player's inventory and the crate's cell slots.
    public ItemStack quickMove(int index) {
        if (crate.isRemoved()) {
            close();
            return ItemStack.EMPTY;
        }
        // Only stacks that CellIO recognises as cells move, into the first empty slot whose
        // mayPlace accepts them. The whole stack moves and the source slot is emptied.
        if (index >= getVirtualSize()) {
            Slot slot = getPlayer().containerMenu.getSlot(index);
            ItemStack stack = slot.getItem();
            if (!CellIO.isCell(stack)) {
                return ItemStack.EMPTY;
            }
            for (int i = 0; i < cells.getContainerSize(); i++) {
                Slot cell = getCustomSlot(i);
                if (cell != null && !cell.hasItem() && cell.mayPlace(stack)) {
                    cell.set(stack.copy());
                    slot.set(ItemStack.EMPTY);
                    break;
                }
            }
            UiAssets.resyncIfBedrock(getPlayer());
            return ItemStack.EMPTY;
        }
        // A shift-click on a filled cell slot moves the cell into the player's inventory. Other
        // GUI indices do nothing.
        if (index < cells.getContainerSize()) {
            Slot slot = getCustomSlot(index);
            if (slot != null) {
                ItemStack stack = slot.getItem();
                if (!stack.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                    getPlayer().getInventory().placeItemBackInInventory(stack);
                }
            }
        }
        UiAssets.resyncIfBedrock(getPlayer());
        return ItemStack.EMPTY;
    }

    @Override
    public boolean onAnyClick(int index, ClickType type, ContainerInput action) {
        if (crate.isRemoved()) {
            close();
            return false;
        }
        // Display-only copies never leave this GUI: one on the cursor is cleared, and dropping one
        // from the player's inventory discards it.
        AbstractContainerMenu menu = getPlayer().containerMenu;
        if (UiAssets.isDisplayOnly(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
            return false;
        }
        // Both drop types over a cell slot toggle the partition and are cancelled, so the drop key
        // never throws a cell out of the crate.
        if (type == ClickType.DROP || type == ClickType.CTRL_DROP) {
            if (index >= 0 && index < cells.getContainerSize()) {
                onPartitionKey(index); // Q over a cell slot partitions instead of dropping
                return false;
            }
            if (index >= getVirtualSize() && index < menu.slots.size()) {
                Slot slot = menu.getSlot(index);
                if (UiAssets.isDisplayOnly(slot.getItem())) {
                    slot.set(ItemStack.EMPTY);
                    return false;
                }
            }
        }
        // Middle-click (clone) is blocked on every slot of this GUI.
        if (type == ClickType.MOUSE_MIDDLE && index >= 0 && index < getVirtualSize()) {
            return false;
        }
        return super.onAnyClick(index, type, action);
    }

    public boolean stillValid() {
        return !crate.isRemoved()
                && getPlayer().level() == crate.getLevel()
                && getPlayer().isWithinBlockInteractionRange(crate.getBlockPos(), 4.0);
    }

    public boolean canSpectatorsClick() {
        return false;
    }

    public void handleException(Throwable exception) {
        PolyStorage.LOGGER.error("Crate GUI error for {}", getPlayer().getName().getString(), exception);
        close();
    }

    /**
     * Only purges. The priority button is redrawn on each click, so there is no periodic redraw.
     */
    public void onTick() {
        if (crate.isRemoved()) {
            close();
            return;
        }
        if (++tickCounter % 10 == 0) {
            UiAssets.purgeDisplayOnly(getPlayer());
        }
    }

    /** Purges display-only copies from the player when the GUI is removed. */
    @Override
    public void onRemoved() {
        UiAssets.purgeDisplayOnly(getPlayer());
        super.onRemoved();
    }

    /**
     * The real slot over one index of the crate's cell container. It accepts only cell items that
     * are not display-only copies, and nothing once the crate is removed.
     */
    private static class CellSlot extends Slot {
        private final StorageCrateBlockEntity crate;

        CellSlot(StorageCrateBlockEntity crate, Container container, int index) {
            super(container, index, 0, 0);
            this.crate = crate;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Display-only copies are never accepted.
            return !crate.isRemoved() && !UiAssets.isDisplayOnly(stack) && CellIO.isCell(stack);
        }
    }
}
