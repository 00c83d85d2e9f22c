// Stand-in for sgui (server-side GUI library): a screen made of slots holding GUI elements or redirected real slots.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilderInterface;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface SlotGuiInterface extends GuiInterface {
    /** All slots this GUI controls (including the player's 36 when it manipulates them). */
    int getSize();
    /** The slots of the screen's own container part. */
    int getVirtualSize();
    int getWidth();
    int getHeight();
    boolean getLockPlayerInventory();
    boolean isIncludingPlayer();

    void setSlot(int index, GuiElementInterface element);
    void setSlot(int index, GuiElementBuilderInterface<?> element);
    void setSlot(int index, ItemStack stack);
    void setSlot(int index, Slot slot);
    void clearSlot(int index);

    @Nullable GuiElementInterface getSlot(int index);
    @Nullable Slot getSlotRedirect(int index);
    @Nullable default Slot getCustomSlot(int index) { return getSlotRedirect(index); }

    /** Before any other handling of a click; false refuses the click. */
    default boolean onAnyClick(int index, ClickType type, ContainerInput action) { return true; }

    /** After an element's callback ran; the return value tells whether the click is allowed. */
    default boolean onClick(int index, ClickType type, ContainerInput action, @Nullable GuiElementInterface element) { return false; }

    /** A click on one of the GUI's own (non-redirected) slots. */
    default boolean click(int index, ClickType type, ContainerInput action) {
        GuiElementInterface element = getSlot(index);
        if (element != null) element.getGuiCallback().click(index, type, action, this);
        return onClick(index, type, action, element);
    }

    /** Shift-click on menu slot {@code index}. */
    ItemStack quickMove(int index);
}
