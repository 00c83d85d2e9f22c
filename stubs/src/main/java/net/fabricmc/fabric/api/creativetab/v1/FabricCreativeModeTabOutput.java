// Stand-in for Fabric API: the entry list a creative tab modifier adds its stacks to.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput implements CreativeModeTab.Output {
    private final List<ItemStack> displayStacks = new ArrayList<>();

    @Override
    public void accept(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Cannot add an empty stack to a creative tab");
        displayStacks.add(stack.copy());
    }

    @Override
    public void accept(ItemLike item) {
        accept(new ItemStack(item));
    }

    public List<ItemStack> getDisplayStacks() {
        return Collections.unmodifiableList(displayStacks);
    }
}
