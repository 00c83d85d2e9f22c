// Stand-in for sgui (server-side GUI library): a GUI slot element: the stack shown and what a click does.
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SlotGuiInterface;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

public interface GuiElementInterface {
    ClickCallback EMPTY_CALLBACK = (index, type, action, gui) -> { };

    ItemStack getItemStack();

    default ClickCallback getGuiCallback() { return EMPTY_CALLBACK; }

    @FunctionalInterface
    interface ClickCallback {
        void click(int index, ClickType type, ContainerInput action, SlotGuiInterface gui);
    }

    @FunctionalInterface
    interface ItemClickCallback extends ClickCallback {
        void click(int index, ClickType type, ContainerInput action);

        @Override
        default void click(int index, ClickType type, ContainerInput action, SlotGuiInterface gui) { click(index, type, action); }
    }

    @FunctionalInterface
    interface EmptyClickCallback extends ClickCallback {
        void click();

        @Override
        default void click(int index, ClickType type, ContainerInput action, SlotGuiInterface gui) { click(); }
    }
}
