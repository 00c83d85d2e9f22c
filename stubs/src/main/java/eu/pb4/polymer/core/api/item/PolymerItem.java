// Stand-in for Polymer: a server-side item that clients see as a vanilla item (optionally with a pack model).
package eu.pb4.polymer.core.api.item;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface PolymerItem {
    Item getPolymerItem(ItemStack stack, PacketContext context);

    /** The item model the client stack uses; null keeps the vanilla item's own model. */
    default @Nullable Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        return null;
    }

    /** Last touch on the client stack before it is sent. */
    default void modifyBasePolymerItemStack(ItemStack out, ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {}

    default ItemStack getPolymerItemStack(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        return PolymerItemUtils.createItemStack(stack, context, lookup);
    }
}
