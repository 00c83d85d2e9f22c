/*
 * Serves as the mod's entry point and holds tuning limits and an id helper shared across the mod.
 * On initialization it loads the config, sets up the Polymer resource pack and requires clients to
 * accept it, then registers items, blocks and block entities. It then lists the same items in two
 * places: the vanilla Functional Blocks tab and the mod's own creative tab. Both item lists are
 * lambdas that run later, when a tab is filled, so they read the fields already set by
 * registration.
 */
package net.bratania.polystorage;

import eu.pb4.polymer.core.api.item.PolymerCreativeModeTabUtils;
import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.bratania.polystorage.block.ModBlocks;
import net.bratania.polystorage.block.entity.ModBlockEntities;
import net.bratania.polystorage.item.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolyStorage implements ModInitializer {
    public static final String MOD_ID = "polystorage";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * These are compile-time constants, so Java inlines their values into each class that uses
     * them; changing one means recompiling those users rather than swapping this class alone.
     */
    public static final int NETWORK_MAX_CRATES = 256;
    public static final int CRATE_CELL_SLOTS = 5;
    public static final int INTERFACE_INTERVAL = 8;
    public static final int INTERFACE_BATCH = 4;
    public static final int INTERFACE_FILTER_SLOTS = 5;
    public static final int ASSEMBLER_PATTERN_SLOTS = 9;
    public static final int ASSEMBLER_RULE_SLOTS = 9;
    public static final int ASSEMBLER_QUEUE_SLOTS = 5;
    public static final int STOCK_CHECK_INTERVAL = 100;
    public static final int CRAFT_MAX_STEPS = 4096;
    public static final int CRAFT_MAX_DEPTH = 32;
    public static final int CRAFT_MAX_REQUEST = 999_999;
    public static final int CRAFT_TICKS_BASE = 20;
    public static final int CRAFT_TICKS_PER_APPLICATION = 4;
    public static final int CRAFT_TICKS_MAX = 160;
    public static final int CRAFTER_PATTERN_SLOTS = 9;
    public static final int PROCESS_STALL_TIMEOUT = 6000;
    public static final int PROCESS_DISPATCH_CAP = 64;
    public static final int FAVORITES_MAX = 27;
    public static final int MONITOR_INTERVAL = 20;

    /**
     * Prefixes the path with the mod namespace, for example id("block") gives polystorage:block.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        LOGGER.info("PolyStorage initializing - server-side storage, no client mod required");

        // Runs first so that later code reading the Bedrock item visuals setting sees the loaded
        // value rather than the fallback default.
        PolyStorageConfig.load();

        PolymerResourcePackUtils.addModAssets(MOD_ID);
        // Bridges the model folders for blocks, items and sgui elements under the mod namespace,
        // so those models are served from the generated pack.
        ResourcePackExtras.forDefault().addBridgedModelsFolder(
                id("block"),
                id("item"),
                id("sgui/elements")
        );
        // Marks the pack as required, so players must accept it to see the custom visuals.
        PolymerResourcePackUtils.markAsRequired();

        // Fills the static item, block and block entity fields that both tab lambdas below read.
        ModItems.register();
        ModBlocks.register();
        ModBlockEntities.register();

        // Appends to the vanilla Functional Blocks tab; this list matches the one at the mod's own
        // tab, so an item added to one should be added to the other.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(output -> {
            output.accept(ModBlocks.STORAGE_TERMINAL_ITEM);
            output.accept(ModBlocks.STORAGE_CRATE_ITEM);
            output.accept(ModBlocks.CABLE_ITEM);
            output.accept(ModBlocks.STORAGE_INTERFACE_ITEM);
            output.accept(ModBlocks.ASSEMBLER_ITEM);
            output.accept(ModBlocks.CRAFTER_ITEM);
            output.accept(ModBlocks.MONITOR_ITEM);
            output.accept(ModBlocks.COMPACTOR_ITEM);
            // Adds every storage cell in the collection's own iteration order.
            ModItems.STORAGE_CELLS.forEach(output::accept);
            output.accept(ModItems.EXPANSION_CARD);
            output.accept(ModItems.STORAGE_REMOTE);
            output.accept(ModItems.WRENCH);
            output.accept(ModItems.BLANK_PATTERN);
        });

        // Registers the mod's own tab with id polystorage:polystorage; the icon supplier builds
        // its stack lazily, after the terminal item exists.
        PolymerCreativeModeTabUtils.registerPolymerCreativeModeTab(id(MOD_ID),
                PolymerCreativeModeTabUtils.builder()
                        .title(Component.translatable("itemGroup.polystorage"))
                        .icon(() -> new ItemStack(ModBlocks.STORAGE_TERMINAL_ITEM))
                        .displayItems((params, output) -> {
                            output.accept(ModBlocks.STORAGE_TERMINAL_ITEM);
                            output.accept(ModBlocks.STORAGE_CRATE_ITEM);
                            output.accept(ModBlocks.CABLE_ITEM);
                            output.accept(ModBlocks.STORAGE_INTERFACE_ITEM);
                            output.accept(ModBlocks.ASSEMBLER_ITEM);
                            output.accept(ModBlocks.CRAFTER_ITEM);
                            output.accept(ModBlocks.MONITOR_ITEM);
                            output.accept(ModBlocks.COMPACTOR_ITEM);
                            ModItems.STORAGE_CELLS.forEach(output::accept);
                            output.accept(ModItems.EXPANSION_CARD);
                            output.accept(ModItems.STORAGE_REMOTE);
                            output.accept(ModItems.WRENCH);
                            output.accept(ModItems.BLANK_PATTERN);
                        })
                        .build());
    }
}
