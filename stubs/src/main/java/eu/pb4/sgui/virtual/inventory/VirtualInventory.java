// Stand-in for sgui (server-side GUI library): the read-only container behind a GUI's element slots.
package eu.pb4.sgui.virtual.inventory;

import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.SlotGuiInterface;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class VirtualInventory implements Container {
    private final SlotGuiInterface gui;

    public VirtualInventory(SlotGuiInterface gui) { this.gui = gui; }

    @Override public int getContainerSize() { return gui.getSize(); }
    @Override public boolean isEmpty() {
        for (int i = 0; i < gui.getSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int index) {
        GuiElementInterface element = gui.getSlot(index);
        return element == null ? ItemStack.EMPTY : element.getItemStack();
    }
    @Override public ItemStack removeItem(int index, int count) { return ItemStack.EMPTY; }
    @Override public ItemStack removeItemNoUpdate(int index) { return ItemStack.EMPTY; }
    @Override public void setItem(int index, ItemStack stack) { }
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return gui.isOpen(); }
    @Override public void clearContent() { }
}
