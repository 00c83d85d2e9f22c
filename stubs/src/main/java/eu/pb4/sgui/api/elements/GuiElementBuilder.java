// Stand-in for sgui (server-side GUI library): builds a GUI element's stack (name, lore, glint, components, count) and callback.
package eu.pb4.sgui.api.elements;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.ItemLore;

public class GuiElementBuilder implements GuiElementBuilderInterface<GuiElementBuilder> {
    protected ItemStack stack;
    protected GuiElementInterface.ClickCallback callback = GuiElementInterface.EMPTY_CALLBACK;

    public GuiElementBuilder(Item item) { this(item, 1); }
    public GuiElementBuilder(Item item, int count) { this.stack = new ItemStack(item, count); }
    public GuiElementBuilder(ItemStackTemplate template) { this.stack = template.create(); }

    private GuiElementBuilder(ItemStack stack) { this.stack = stack; }

    /** A builder starting from a copy of {@code stack} (item, count and components). */
    public static GuiElementBuilder from(ItemStack stack) { return new GuiElementBuilder(stack.copy()); }

    public GuiElementBuilder setItem(Item item) {
        ItemStack replaced = new ItemStack(item, stack.getCount());
        this.stack = replaced;
        return this;
    }

    public GuiElementBuilder setItemName(Component name) { stack.set(DataComponents.ITEM_NAME, name); return this; }
    public GuiElementBuilder setCount(int count) { stack.setCount(count); return this; }

    public GuiElementBuilder setLore(List<Component> lore) {
        stack.set(DataComponents.LORE, new ItemLore(List.copyOf(lore)));
        return this;
    }

    public GuiElementBuilder addLoreLine(Component line) {
        ItemLore lore = stack.get(DataComponents.LORE);
        List<Component> lines = new ArrayList<>(lore == null ? List.of() : lore.lines());
        lines.add(line);
        stack.set(DataComponents.LORE, new ItemLore(List.copyOf(lines)));
        return this;
    }

    public GuiElementBuilder glow() { return glow(true); }
    public GuiElementBuilder glow(boolean glow) { stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, glow); return this; }

    public <T> GuiElementBuilder setComponent(DataComponentType<T> type, T value) { stack.set(type, value); return this; }

    @Override
    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) { this.callback = callback; return this; }
    public GuiElementBuilder setCallback(GuiElementInterface.ItemClickCallback callback) { this.callback = callback; return this; }
    public GuiElementBuilder setCallback(GuiElementInterface.EmptyClickCallback callback) { this.callback = callback; return this; }

    /** A copy of the stack being built. */
    public ItemStack asStack() { return stack.copy(); }
    public ItemStack getItemStack() { return asStack(); }

    @Override
    public GuiElement build() { return new GuiElement(stack.copy(), callback); }
}
