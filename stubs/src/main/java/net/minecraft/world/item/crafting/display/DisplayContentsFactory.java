// Stand-in for Minecraft: turns the items a slot display names into some display form (e.g. stacks).
package net.minecraft.world.item.crafting.display;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface DisplayContentsFactory<T> {
    interface ForStacks<T> extends DisplayContentsFactory<T> {
        default T forStack(Holder<Item> item) {
            return forStack(new ItemStack(item.value()));
        }

        default T forStack(Item item) {
            return forStack(new ItemStack(item));
        }

        T forStack(ItemStack stack);
    }
}
