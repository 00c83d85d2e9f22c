// Stand-in for sgui (server-side GUI library): the slot bookkeeping shared by slot GUIs (elements, redirected real slots, shift-click).
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.elements.GuiElement;
import eu.pb4.sgui.api.elements.GuiElementBuilderInterface;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import eu.pb4.sgui.virtual.inventory.VirtualSlot;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class BaseSlotGui implements SlotGuiInterface {
    protected final ServerPlayer player;
    protected final int size;
    protected final GuiElementInterface[] elements;
    protected final Slot[] slotRedirects;
    protected boolean open = false;
    /** True while this GUI is (re)sending its screen, so close/remove hooks can tell a re-open from a real close. */
    protected boolean reOpen = false;
    protected boolean lockPlayerInventory = false;
    @Nullable protected VirtualScreenHandler screenHandler;

    protected BaseSlotGui(ServerPlayer player, int size) {
        this.player = player;
        this.size = size;
        this.elements = new GuiElementInterface[size];
        this.slotRedirects = new Slot[size];
    }

    @Override public ServerPlayer getPlayer() { return player; }
    @Override public int getSize() { return size; }
    @Override public boolean isOpen() { return open; }
    @Override public boolean getLockPlayerInventory() { return lockPlayerInventory; }

    @Override
    public void setSlot(int index, GuiElementInterface element) {
        if (index < 0 || index >= size) return;
        elements[index] = element;
        slotRedirects[index] = null;
        refresh(index);
    }

    @Override public void setSlot(int index, GuiElementBuilderInterface<?> element) { setSlot(index, element.build()); }
    @Override public void setSlot(int index, ItemStack stack) { setSlot(index, new GuiElement(stack, GuiElementInterface.EMPTY_CALLBACK)); }

    /** Shows a real container slot at {@code index}; clicks on it get vanilla handling. */
    @Override
    public void setSlot(int index, Slot slot) {
        if (index < 0 || index >= size) return;
        elements[index] = null;
        slotRedirects[index] = slot;
        refresh(index);
    }

    @Override
    public void clearSlot(int index) {
        if (index < 0 || index >= size) return;
        elements[index] = null;
        slotRedirects[index] = null;
        refresh(index);
    }

    private void refresh(int index) { if (screenHandler != null) screenHandler.refreshSlot(index); }

    @Override @Nullable public GuiElementInterface getSlot(int index) { return index >= 0 && index < size ? elements[index] : null; }
    @Override @Nullable public Slot getSlotRedirect(int index) { return index >= 0 && index < size ? slotRedirects[index] : null; }

    /** Moves a stack into menu slots [start, end) of the open screen (the stack shrinks). */
    public boolean insertItem(ItemStack stack, int startIndex, int endIndex, boolean fromLast) {
        return screenHandler != null && screenHandler.insertItem(stack, startIndex, endIndex, fromLast);
    }

    /** Default shift-click: between the GUI's real slots and the player's inventory. */
    @Override
    public ItemStack quickMove(int index) {
        if (screenHandler == null || index < 0 || index >= screenHandler.slots.size()) return ItemStack.EMPTY;
        Slot slot = screenHandler.getSlot(index);
        if (slot instanceof VirtualSlot || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int guiSlots = getVirtualSize();
        if (index < guiSlots) {
            if (!insertItem(stack, guiSlots, screenHandler.slots.size(), true)) return ItemStack.EMPTY;
        } else if (!insertItem(stack, 0, guiSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return original;
    }

    /** Called by the screen's menu when it leaves the player. */
    public void onScreenHandlerClosed(VirtualScreenHandler handler) {
        if (handler != screenHandler) return;
        markClosed();
    }

    protected void markClosed() {
        boolean wasOpen = open;
        open = false;
        screenHandler = null;
        if (wasOpen) {
            try { onClose(); } catch (Throwable t) { handleException(t); }
        }
        try { onRemoved(); } catch (Throwable t) { handleException(t); }
    }
}
