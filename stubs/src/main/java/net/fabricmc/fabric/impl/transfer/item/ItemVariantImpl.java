// Stand-in for Fabric API: the item variant backed by a one-item template stack.
package net.fabricmc.fabric.impl.transfer.item;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemVariantImpl implements ItemVariant {
    public static final ItemVariant BLANK = new ItemVariantImpl(ItemStack.EMPTY);

    private final ItemStack template;

    private ItemVariantImpl(ItemStack template) {
        this.template = template;
    }

    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : new ItemVariantImpl(stack.copyWithCount(1));
    }

    @Override
    public boolean isBlank() {
        return template.isEmpty();
    }

    @Override
    public Item getObject() {
        return template.getItem();
    }

    @Override
    public DataComponentPatch getComponents() {
        return template.getComponentsPatch();
    }

    @Override
    public boolean matches(ItemStack stack) {
        if (isBlank() || stack.isEmpty()) return isBlank() && stack.isEmpty();
        return ItemStack.isSameItemSameComponents(template, stack);
    }

    @Override
    public ItemStack toStack(int count) {
        return isBlank() || count <= 0 ? ItemStack.EMPTY : template.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariantImpl other && matches(other.template);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashItemAndComponents(template);
    }

    @Override
    public String toString() {
        return isBlank() ? "ItemVariant{blank}" : "ItemVariant{" + template + "}";
    }
}
