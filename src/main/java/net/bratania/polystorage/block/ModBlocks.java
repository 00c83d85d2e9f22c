/*
 * Registers the mod's eight blocks and their block items in the built-in registries and keeps each
 * one in a public static field for other code. These fields stay null until register() runs, so it
 * must be called before any of them is read. Blocks are registered first because every item
 * constructor is handed a block from those fields. registerBlock builds a key from the mod id,
 * stamps it into fresh properties and lets a factory build the block. registerBlockItem does the
 * same for items, wrapping each in TooltipPolymerBlockItem with a vanilla fallback item, a tooltip
 * key and a bridged block model.
 */
package net.bratania.polystorage.block;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.gui.UiAssets;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ModBlocks {
    public static Block STORAGE_TERMINAL;
    public static Block STORAGE_CRATE;
    public static Block CABLE;
    public static Block STORAGE_INTERFACE;
    public static Block ASSEMBLER;
    public static Block CRAFTER;
    public static Block MONITOR;
    public static Block COMPACTOR;

    public static Item STORAGE_TERMINAL_ITEM;
    public static Item STORAGE_CRATE_ITEM;
    public static Item CABLE_ITEM;
    public static Item STORAGE_INTERFACE_ITEM;
    public static Item ASSEMBLER_ITEM;
    public static Item CRAFTER_ITEM;
    public static Item MONITOR_ITEM;
    public static Item COMPACTOR_ITEM;

    public static void register() {
        // strength(2.5f) sets both hardness and blast resistance to 2.5; every block here uses
        // that value except the cable, which uses 1.
        STORAGE_TERMINAL = registerBlock("storage_terminal", props -> new StorageTerminalBlock(props.strength(2.5f)));
        STORAGE_CRATE = registerBlock("storage_crate", props -> new StorageCrateBlock(props.strength(2.5f)));
        // noCollision(): cables don't block movement
        CABLE = registerBlock("cable", props -> new CableBlock(props.strength(1f).noCollision()));
        STORAGE_INTERFACE = registerBlock("storage_interface", props -> new StorageInterfaceBlock(props.strength(2.5f)));
        ASSEMBLER = registerBlock("assembler", props -> new AssemblerBlock(props.strength(2.5f)));
        CRAFTER = registerBlock("crafter", props -> new CrafterBlock(props.strength(2.5f)));
        MONITOR = registerBlock("monitor", props -> new MonitorBlock(props.strength(2.5f)));
        COMPACTOR = registerBlock("compactor", props -> new CompactorBlock(props.strength(2.5f)));

        // Each block item gets a vanilla fallback item, a tooltip lang key, and uses its block's
        // "block/<name>" model as the item model.
        STORAGE_TERMINAL_ITEM = registerBlockItem("storage_terminal", STORAGE_TERMINAL, Items.SMITHING_TABLE, "tooltip.polystorage.storage_terminal", false);
        // The crate item, like the compactor item below, is limited to stacks of one; the other
        // items keep the default stack size.
        STORAGE_CRATE_ITEM = registerBlockItem("storage_crate", STORAGE_CRATE, Items.BARREL, "tooltip.polystorage.storage_crate", true);
        CABLE_ITEM = registerBlockItem("cable", CABLE, Items.IRON_BARS, "tooltip.polystorage.cable", false);
        STORAGE_INTERFACE_ITEM = registerBlockItem("storage_interface", STORAGE_INTERFACE, Items.DISPENSER, "tooltip.polystorage.storage_interface", false);
        ASSEMBLER_ITEM = registerBlockItem("assembler", ASSEMBLER, Items.CRAFTING_TABLE, "tooltip.polystorage.assembler", false);
        // Several fallbacks line up with the block fallbacks: the crafter uses a fletching table
        // both here and in CrafterBlock, and the monitor uses a lodestone as in MonitorBlock.
        CRAFTER_ITEM = registerBlockItem("crafter", CRAFTER, Items.FLETCHING_TABLE, "tooltip.polystorage.crafter", false);
        MONITOR_ITEM = registerBlockItem("monitor", MONITOR, Items.LODESTONE, "tooltip.polystorage.monitor", false);
        COMPACTOR_ITEM = registerBlockItem("compactor", COMPACTOR, Items.BARREL, "tooltip.polystorage.compactor", true);
    }

    private static Block registerBlock(String name, Function<BlockBehaviour.Properties, Block> factory) {
        // The key is set on the properties before the factory sees them, so each block is built
        // with the same key it is registered under; for example, "cable" becomes
        // PolyStorage.id("cable") in the block registry.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, PolyStorage.id(name));
        return Registry.register(BuiltInRegistries.BLOCK, key,
                factory.apply(BlockBehaviour.Properties.of().setId(key)));
    }

    /**
     * singleStack switches on stacksTo(1). The model passed on is always "block/" + name, so the
     * storage_crate item uses block/storage_crate.
     */
    private static Item registerBlockItem(String name, Block block, Item visualItem, String tooltipKey, boolean singleStack) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PolyStorage.id(name));
        Item.Properties properties = new Item.Properties().setId(key);
        if (singleStack) properties.stacksTo(1);
        return Registry.register(BuiltInRegistries.ITEM, key,
                new TooltipPolymerBlockItem(block, properties, visualItem, tooltipKey, PolyStorage.id("block/" + name)));
    }

    /**
     * A PolymerBlockItem that shows a translated tooltip line and, on clients with the resource
     * pack, uses the bridged block model as its item model.
     */
    private static class TooltipPolymerBlockItem extends PolymerBlockItem {
        private final String tooltipKey;
        /**
         * Holds the identifier that ResourcePackExtras.bridgeModel returns, not the raw block
         * model path; it is computed once in the constructor.
         */
        private final Identifier model;

        TooltipPolymerBlockItem(Block block, Item.Properties properties, Item visualItem, String tooltipKey, Identifier blockModel) {
            super(block, properties, visualItem);
            this.tooltipKey = tooltipKey;
            this.model = ResourcePackExtras.bridgeModel(blockModel);
        }

        /**
         * Runs for each client context, so players with and without the pack see different models
         * for the same stack.
         */
        @Override
        public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
            // Without the pack, null leaves the vanilla visual item's own model.
            return UiAssets.packVisuals(context) ? model : null;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                Consumer<Component> tooltip, TooltipFlag type) {
            // Adds exactly one translatable line per hover; the text comes from the lang entry
            // under tooltipKey, so a missing entry shows the raw key.
            tooltip.accept(Component.translatable(tooltipKey));
        }
    }
}
