package net.bratania.polystorage.item;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.gui.UiAssets;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Upgrade card that doubles a Compactor's capacity, up to four per Compactor.
 */
public class ExpansionCardItem extends Item implements PolymerItem {
    /**
     * Holds the same string as the model path and the registry path that ModItems uses.
     */
    public static final String NAME = "expansion_card";

    private final Identifier model;

    public ExpansionCardItem(Properties properties) {
        super(properties);
        this.model = ResourcePackExtras.bridgeModel(PolyStorage.id("item/expansion_card"));
    }

    @Override
    public Item getPolymerItem(ItemStack stack, PacketContext context) {
        // The base item only matters for clients that get no model override; yellow dye keeps the
        // card recognisable without the pack.
        return UiAssets.packItemVisuals(context) ? Items.PAPER : Items.DYE.pick(DyeColor.YELLOW);
    }

    @Override
    public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider registries) {
        // Null leaves the yellow dye unskinned for clients without pack visuals.
        return UiAssets.packItemVisuals(context) ? model : null;
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(
                Component.literal("Doubles a Compactor's capacity").withStyle(ChatFormatting.AQUA));
        tooltip.accept(
                Component.literal("Up to 4 per Compactor").withStyle(ChatFormatting.DARK_GRAY));
    }
}
