// Stand-in for sgui (server-side GUI library): the menu behind an open GUI: its slots, then the player's 27 + 9 inventory slots.
package eu.pb4.sgui.virtual.inventory;

import eu.pb4.sgui.api.gui.BaseSlotGui;
import eu.pb4.sgui.api.gui.SlotGuiInterface;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class VirtualScreenHandler extends AbstractContainerMenu {
    private final SlotGuiInterface gui;
    private final VirtualInventory inventory;
    private final int guiSlots;

    public VirtualScreenHandler(MenuType<?> type, int syncId, SlotGuiInterface gui, Player player) {
        super(type, syncId);
        this.gui = gui;
        this.inventory = new VirtualInventory(gui);
        this.guiSlots = gui.isIncludingPlayer() ? gui.getSize() : gui.getVirtualSize();
        for (int i = 0; i < guiSlots; i++) addSlot(slotFor(i));
        if (!gui.isIncludingPlayer()) {
            Inventory playerInventory = player.getInventory();
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + row * 9 + 9, 0, 0));
            }
            for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 0, 0));
        }
    }

    public SlotGuiInterface getGui() { return gui; }

    private Slot slotFor(int index) {
        Slot redirect = gui.getSlotRedirect(index);
        return redirect != null ? redirect : new VirtualSlot(inventory, index, 0, 0);
    }

    /** The GUI changed what sits at {@code index}: swap in the redirected slot or an element slot. */
    public void refreshSlot(int index) {
        if (index < 0 || index >= guiSlots) return;
        Slot current = slots.get(index);
        Slot redirect = gui.getSlotRedirect(index);
        Slot wanted = redirect != null ? redirect : current instanceof VirtualSlot ? current : new VirtualSlot(inventory, index, 0, 0);
        wanted.index = index;
        slots.set(index, wanted);
    }

    public boolean insertItem(ItemStack stack, int startIndex, int endIndex, boolean fromLast) {
        return moveItemStackTo(stack, startIndex, endIndex, fromLast);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return gui.quickMove(index); }

    @Override
    public boolean stillValid(Player player) {
        try {
            return gui.isOpen() && gui.stillValid();
        } catch (Throwable t) {
            gui.handleException(t);
            return false;
        }
    }

    /** Every player tick: the GUI's onTick, then the normal sync. */
    @Override
    public void broadcastChanges() {
        try {
            if (gui.isOpen()) gui.onTick();
        } catch (Throwable t) {
            gui.handleException(t);
        }
        super.broadcastChanges();
    }

    @Override public boolean canTakeItemForPickAll(ItemStack carried, Slot target) { return !(target instanceof VirtualSlot); }
    @Override public boolean canDragTo(Slot slot) { return !(slot instanceof VirtualSlot); }

    /** Leaving the player: the GUI's close hooks run, then the carried stack goes back. */
    @Override
    public void removed(Player player) {
        if (gui instanceof BaseSlotGui base) base.onScreenHandlerClosed(this);
        else gui.close(true);
        super.removed(player);
    }
}
