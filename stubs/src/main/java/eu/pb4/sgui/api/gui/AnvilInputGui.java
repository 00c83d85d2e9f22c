// Stand-in for sgui (server-side GUI library): an anvil screen whose rename field is a text input (slot 0 input item, slots 1-2 free).
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.elements.GuiElement;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class AnvilInputGui extends SimpleGui {
    private String inputText = "";

    public AnvilInputGui(ServerPlayer player, boolean manipulatePlayerSlots) {
        super(MenuType.ANVIL, player, manipulatePlayerSlots);
    }

    /**
     * Pre-fills the text field: plain paper named {@code input} in slot 0; clicking it sets the input back to
     * that text and sends the screen again.
     */
    public void setDefaultInputValue(String input) {
        ItemStack paper = new ItemStack(Items.PAPER);
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(input));
        setSlot(0, new GuiElement(paper, (index, type, action, gui) -> {
            input(input);
            if (isOpen()) sendGui();
        }));
        inputText = input;
    }

    public String getInput() { return inputText; }

    /** The client typed: the text is stored, then onInput runs. */
    public void input(String input) {
        inputText = input;
        onInput(input);
    }

    public void onInput(String input) { }
}
