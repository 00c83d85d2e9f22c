// Stand-in for sgui (server-side GUI library): an anvil screen whose rename field is a text input (slot 0 input item, slots 1-2 free).
package eu.pb4.sgui.api.gui;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class AnvilInputGui extends SimpleGui {
    private String inputText = "";
    private String defaultText = "";

    public AnvilInputGui(ServerPlayer player, boolean manipulatePlayerSlots) {
        super(MenuType.ANVIL, player, manipulatePlayerSlots);
    }

    /** Pre-fills the text field: the input item in slot 0 carries the text as its name. */
    public void setDefaultInputValue(String input) {
        defaultText = input == null ? "" : input;
        inputText = defaultText;
        setSlot(0, createInputItem(defaultText));
    }

    public String getInput() { return inputText; }

    /** The client typed: the text is stored, the input item rebuilt, then onInput runs. */
    public void input(String input) {
        inputText = input == null ? "" : input;
        setSlot(0, createInputItem(inputText));
        onInput(inputText);
    }

    public void onInput(String input) { }

    /** The stack shown in the input slot; its name is the text in the field. */
    public ItemStack createInputItem(String input) {
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(input));
        return stack;
    }

    @Override
    protected boolean sendGui() {
        if (getSlot(0) == null && getSlotRedirect(0) == null) setSlot(0, createInputItem(defaultText));
        return super.sendGui();
    }
}
