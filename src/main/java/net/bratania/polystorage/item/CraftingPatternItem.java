/*
 * Serves the blank and the encoded crafting pattern as one item class, told apart by the flag
 * passed to the constructor. That flag picks the bridged pack model, the vanilla fallback item
 * sent through Polymer and the tooltip branch. The static helpers build encoded stacks, read the
 * pattern back and take one blank from a player, skipping GUI display-only copies through
 * UiAssets. The encoded stack and the pattern component both come from ModItems fields that are
 * null until ModItems.register has run, so these helpers need registration to have happened first.
 */
package net.bratania.polystorage.item;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.CraftingPattern;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Blank and encoded crafting patterns. A blank pattern is encoded from a recipe set in a terminal's
 * grid; an encoded pattern carries the recipe as a {@link CraftingPattern} component.
 */
public class CraftingPatternItem extends Item implements PolymerItem {
    /** Most ingredient lines shown in the tooltip. */
    private static final int TOOLTIP_INGREDIENTS = 9;

    /**
     * Set once per registered item: ModItems passes false for blank_pattern and true for
     * crafting_pattern.
     */
    private final boolean encoded;
    /** Bridged pack model for this item. */
    private final Identifier model;

    public CraftingPatternItem(boolean encoded, Properties properties) {
        super(properties);
        this.encoded = encoded;
        // Resolved once here, so getPolymerItemModel returns the same Identifier on every call
        // instead of bridging again per packet.
        this.model = ResourcePackExtras.bridgeModel(PolyStorage.id("item/" + (encoded ? "crafting_pattern" : "blank_pattern")));
    }

    public boolean isEncoded() {
        return encoded;
    }

    /** A stack of the encoded pattern carrying {@code pattern}. */
    public static ItemStack encoded(CraftingPattern pattern) {
        // Uses the encoded item, not BLANK_PATTERN, so the tooltip's encoded branch will find the
        // component.
        ItemStack stack = new ItemStack(ModItems.CRAFTING_PATTERN);
        stack.set(ModItems.PATTERN, pattern);
        return stack;
    }

    /** The pattern a stack carries, or null for other items and unset stacks. */
    public static CraftingPattern patternOf(ItemStack stack) {
        // Gives null both for items that are not patterns and for pattern stacks without the
        // component, so callers only need one null check.
        return stack.getItem() instanceof CraftingPatternItem
                ? stack.get(ModItems.PATTERN)
                : null;
    }

    /** True for a real (not display-only) blank pattern. */
    public static boolean isBlankPattern(ItemStack stack) {
        // The display-only check comes first, so GUI icon copies carrying the UiAssets marker are
        // never counted or consumed as real blanks.
        return !UiAssets.isDisplayOnly(stack)
                && stack.getItem() instanceof CraftingPatternItem pattern
                && !pattern.isEncoded();
    }

    /**
     * Consumes one blank pattern from the player: the carried stack first, then the main inventory,
     * then the offhand. False if none was found.
     */
    public static boolean consumeOneBlank(ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        ItemStack carried = menu.getCarried();
        // Only one item is taken per call and the first match wins; a carried stack of 3 becomes 2
        // and the inventory is left alone.
        if (isBlankPattern(carried)) {
            carried.shrink(1);
            // A stack shrunk to zero is swapped for ItemStack.EMPTY, so the menu never holds an
            // empty non-canonical stack.
            menu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            return true;
        }

        NonNullList<ItemStack> main = player.getInventory().getNonEquipmentItems();
        for (int i = 0; i < main.size(); i++) {
            ItemStack stack = main.get(i);
            if (isBlankPattern(stack)) {
                stack.shrink(1);
                // shrink changed the list's own stack in place, so the slot only needs replacing
                // when it reached zero.
                if (stack.isEmpty()) main.set(i, ItemStack.EMPTY);
                return true;
            }
        }

        // The offhand is checked last, after every main inventory slot.
        ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
        if (isBlankPattern(offhand)) {
            offhand.shrink(1);
            if (offhand.isEmpty()) player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            return true;
        }
        return false;
    }

    // ==================== Polymer ====================

    @Override
    public Item getPolymerItem(ItemStack stack, PacketContext context) {
        // Pack-visual clients get paper as the base, with the model override drawing the real
        // look; the rest see paper for a blank and a filled map for an encoded pattern, so the two
        // stay apart.
        if (UiAssets.packItemVisuals(context)) return Items.PAPER;
        return encoded ? Items.FILLED_MAP : Items.PAPER;
    }

    @Override
    public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider registries) {
        // A null model means no override, leaving the vanilla fallback item as it is.
        return UiAssets.packItemVisuals(context) ? model : null;
    }

    // ==================== Tooltip ====================

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        if (!encoded) {
            tooltip.accept(
                    Component.literal("Set a recipe in a terminal's grid, then press Encode").withStyle(ChatFormatting.GRAY));
            return;
        }
        CraftingPattern pattern = stack.get(ModItems.PATTERN);
        // An encoded item can still lack the component, for example a stack made without going
        // through encoded().
        if (pattern == null) {
            tooltip.accept(Component.literal("Unset pattern").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.accept(Component.literal("Crafts: " + pattern.result().toStack(1).getHoverName().getString() + " ×"
                        + pattern.resultCount())
                .withStyle(ChatFormatting.AQUA));
        int shown = 0;
        for (var ingredient : pattern.ingredients().entrySet()) {
            // Post-increment: with 12 ingredients, shown runs 0 to 8 for the first nine lines,
            // then reads 9 and breaks. Order follows the map's entry set.
            if (shown++ >= TOOLTIP_INGREDIENTS) break;
            tooltip.accept(Component.literal(ingredient.getKey().toStack(1).getHoverName().getString() + " ×"
                            + ingredient.getValue())
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
