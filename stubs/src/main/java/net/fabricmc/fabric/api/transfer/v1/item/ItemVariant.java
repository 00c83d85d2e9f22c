// Stand-in for Fabric API: an item type together with its components, compared by both.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.fabricmc.fabric.impl.transfer.item.ItemVariantImpl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface ItemVariant extends TransferVariant<Item> {
    static ItemVariant blank() {
        return ItemVariantImpl.BLANK;
    }

    static ItemVariant of(ItemStack stack) {
        return ItemVariantImpl.of(stack);
    }

    static ItemVariant of(ItemLike item) {
        return ItemVariantImpl.of(new ItemStack(item));
    }

    default Item getItem() {
        return getObject();
    }

    boolean matches(ItemStack stack);

    ItemStack toStack(int count);
}
