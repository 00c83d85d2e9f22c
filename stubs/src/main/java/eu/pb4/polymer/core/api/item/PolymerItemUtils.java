// Stand-in for Polymer: turns server item stacks into the vanilla stacks clients are sent.
package eu.pb4.polymer.core.api.item;

import eu.pb4.polymer.core.api.other.PolymerComponent;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;

public final class PolymerItemUtils {
    private PolymerItemUtils() {}

    public static ItemStack getPolymerItemStack(ItemStack stack, PacketContext context) {
        return getPolymerItemStack(stack, context, RegistryAccess.BUILT_IN);
    }

    /** The stack a client is sent: polymer items become their vanilla stand-in; other stacks lose server-only components. */
    public static ItemStack getPolymerItemStack(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (stack.getItem() instanceof PolymerItem polymer) return polymer.getPolymerItemStack(stack, context, lookup);
        ItemStack out = stack;
        for (DataComponentType<?> type : PolymerComponent.registered()) {
            if (out.has(type)) {
                if (out == stack) out = stack.copy();
                out.remove(type);
            }
        }
        return out;
    }

    /** Builds the client stack of a polymer item: same count, name and tooltip (as lore), pack model when the item names one. */
    public static ItemStack createItemStack(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        PolymerItem polymer = (PolymerItem) stack.getItem();
        Item clientItem = polymer.getPolymerItem(stack, context);
        ItemStack out = new ItemStack(clientItem, stack.getCount());
        Component customName = stack.get(DataComponents.CUSTOM_NAME);
        if (customName != null) out.set(DataComponents.CUSTOM_NAME, customName);
        out.set(DataComponents.ITEM_NAME, stack.getItem().getName(stack));
        out.set(DataComponents.MAX_STACK_SIZE, stack.getMaxStackSize());
        List<Component> tooltip = stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
        if (tooltip.size() > 1) out.set(DataComponents.LORE, new ItemLore(tooltip.subList(1, tooltip.size())));
        Identifier model = polymer.getPolymerItemModel(stack, context, lookup);
        if (model != null) out.set(DataComponents.ITEM_MODEL, model);
        polymer.modifyBasePolymerItemStack(out, stack, context, lookup);
        return out;
    }
}
