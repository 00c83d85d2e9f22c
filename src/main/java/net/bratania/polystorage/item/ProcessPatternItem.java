/*
 * Wraps a ProcessPattern as an item stack. encoded stores the pattern in the PROCESS_PATTERN data
 * component, and patternOf reads it back only when the stack is this item. The tooltip reads the
 * same component to list machine, input, fuel, output and count. Which vanilla item and model a
 * client receives depends on UiAssets.packItemVisuals for that connection, so the look can differ
 * per player while the server-side item stays the same.
 */
package net.bratania.polystorage.item;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.ProcessPattern;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * An item carrying an encoded {@link ProcessPattern} in the {@link ModItems#PROCESS_PATTERN}
 * component. Clients see a paper with the pack's visuals, a map without; the tooltip summarizes
 * the pattern.
 */
public class ProcessPatternItem extends Item implements PolymerItem {

    public static final String NAME = "process_pattern";

    /**
     * Bridged once per instance and offered as the model only to connections that get the pack's
     * visuals.
     */
    private final Identifier model = ResourcePackExtras.bridgeModel(PolyStorage.id("item/process_pattern"));

    public ProcessPatternItem(Properties properties) {
        super(properties);
    }

    /** A stack encoding {@code pattern}. */
    public static ItemStack encoded(ProcessPattern pattern) {
        ItemStack stack = new ItemStack(ModItems.PROCESS_PATTERN_ITEM);
        stack.set(ModItems.PROCESS_PATTERN, pattern);
        return stack;
    }

    /** The encoded pattern, or null for blank/unset patterns (and any non-pattern stack). */
    public static ProcessPattern patternOf(ItemStack stack) {
        // The item check comes first, so a stack of some other item that happens to carry the
        // component yields null rather than a pattern.
        return stack.getItem() instanceof ProcessPatternItem ? stack.get(ModItems.PROCESS_PATTERN) : null;
    }

    @Override
    public Item getPolymerItem(ItemStack stack, PacketContext context) {
        // Both overrides are consulted per connection, so a paper with the custom model and a
        // plain map are the two client forms of one server stack.
        return UiAssets.packItemVisuals(context) ? Items.PAPER : Items.MAP;
    }

    @Override
    public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        // Null supplies no custom model, leaving the map's own look for clients without the pack.
        return UiAssets.packItemVisuals(context) ? model : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag type) {
        // Reads the component directly, because the stack is already known to be this item and the
        // check in patternOf adds nothing here.
        ProcessPattern pattern = stack.get(ModItems.PROCESS_PATTERN);
        if (pattern == null) {
            tooltip.accept(Component.literal("Unset pattern").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.accept(Component.literal("Machine: " + pattern.machine().displayName())
                .withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.literal("Input: " + pattern.input().toStack(1).getHoverName().getString())
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.literal("Fuel: " + pattern.fuel().toStack(1).getHoverName().getString())
                .withStyle(ChatFormatting.GRAY));
        // toStack(1) builds a throwaway single stack only to borrow its display name; the number
        // after × is resultCount, e.g. "Makes: Iron Ingot ×2".
        tooltip.accept(Component.literal("Makes: " + pattern.result().toStack(1).getHoverName().getString()
                        + " \u00d7" + pattern.resultCount())
                .withStyle(ChatFormatting.GRAY));
    }
}
