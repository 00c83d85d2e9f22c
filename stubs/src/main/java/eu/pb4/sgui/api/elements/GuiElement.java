// Stand-in for sgui (server-side GUI library): a plain GUI element holding a stack and a click callback.
package eu.pb4.sgui.api.elements;

import net.minecraft.world.item.ItemStack;

public class GuiElement implements GuiElementInterface {
    protected ItemStack item;
    protected final ClickCallback callback;

    public GuiElement(ItemStack item, ClickCallback callback) {
        this.item = item;
        this.callback = callback == null ? EMPTY_CALLBACK : callback;
    }

    public GuiElement(ItemStack item, ItemClickCallback callback) { this(item, (ClickCallback) callback); }

    @Override public ItemStack getItemStack() { return item; }
    @Override public ClickCallback getGuiCallback() { return callback; }
}
