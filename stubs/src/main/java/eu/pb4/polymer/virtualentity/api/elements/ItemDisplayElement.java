// Stand-in for Polymer: a virtual item display entity showing one item stack.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemDisplayElement extends DisplayElement {
    private ItemStack item = ItemStack.EMPTY;

    public ItemDisplayElement() {}

    public ItemDisplayElement(ItemStack stack) {
        setItem(stack);
    }

    public ItemDisplayElement(Item item) {
        setItem(new ItemStack(item));
    }

    public void setItem(ItemStack stack) {
        this.item = stack.copy();
    }

    public ItemStack getItem() {
        return item;
    }
}
