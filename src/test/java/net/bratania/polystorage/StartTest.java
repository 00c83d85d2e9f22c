/*
 * Checks what mod start-up leaves behind: registered blocks, block entities, items and data
 * component types, the creative tab contents, the default config file, block drops and config
 * reloading. The tests read the shared registries and the config under TestWorld.GAME_DIR. The
 * config test rewrites that file and restores it in a finally block, so tests run after it still
 * see the defaults.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Block names, in the order the drop test expects its drops.
     */
    private static final List<String> BLOCKS = List.of("storage_terminal", "storage_crate", "cable", "storage_interface",
            "assembler", "crafter", "monitor", "compactor");

    @Test
    void startRegistersEverythingAndWritesTheDefaultConfig() throws Exception {
        Path config = TestWorld.GAME_DIR.resolve("config/polystorage.json");
        // The config written at start holds the fallback visual setting.
        assertTrue(Files.readString(config).contains("\"bedrock_item_visuals\": \"fallback\""));
        for (String name : BLOCKS) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(PolyStorage.id(name)), name);
            assertTrue(TestWorld.item(name) instanceof BlockItem, name);
            // Every block but the terminal has a block entity.
            assertEquals(!name.equals("storage_terminal"), BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(PolyStorage.id(name)), name);
        }
        for (String name : List.of("storage_cell_1", "storage_cell_2", "storage_cell_3", "storage_cell_4", "storage_cell_5",
                "storage_remote", "wrench", "expansion_card", "blank_pattern", "crafting_pattern", "process_pattern")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(PolyStorage.id(name)), name);
        }
        // compacting_cell must not be registered.
        assertFalse(BuiltInRegistries.ITEM.containsKey(PolyStorage.id("compacting_cell")));
        // Every item of the mod has an English name.
        BuiltInRegistries.ITEM.stream().filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("polystorage"))
                .forEach(item -> assertFalse(new ItemStack(item).getHoverName().getString().contains("polystorage"), item.toString()));
        // Exactly seven data component types live in the polystorage namespace, and seventeen mod
        // stacks appear in the functional blocks tab.
        assertEquals(7, BuiltInRegistries.DATA_COMPONENT_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("polystorage")).count());
        assertEquals(17, CreativeModeTabEvents.collect(CreativeModeTabs.FUNCTIONAL_BLOCKS).stream()
                .filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("polystorage")).count());
    }

    @Test
    void everyBlockBrokenDropsOneItemOfItself() {
        TestWorld world = TestWorld.create();
        // Every block is placed and broken at the same spot, so each break must clear it for the
        // next.
        BlockPos pos = new BlockPos(0, 1, 1);
        for (String name : BLOCKS) {
            world.place(TestWorld.item(name), pos);
            assertTrue(world.player.connection.handleDestroyBlock(pos), name);
        }
        // Six drop through their loot tables, the crate and the compactor drop themselves with their contents.
        assertEquals(BLOCKS, world.level.droppedItems().stream()
                .map(drop -> BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).getPath()).toList());
    }

    @Test
    void configReadsMappedAndKeepsFallbackForABadValue() throws Exception {
        Path config = TestWorld.GAME_DIR.resolve("config/polystorage.json");
        String defaults = Files.readString(config);
        try {
            // An unknown value; load keeps FALLBACK.
            Files.writeString(config, "{\"bedrock_item_visuals\": \"shiny\"}");
            PolyStorageConfig.load();
            assertEquals(PolyStorageConfig.BedrockItemVisuals.FALLBACK, PolyStorageConfig.bedrockItemVisuals());
            // The case differs from the constant name, yet load accepts it.
            Files.writeString(config, "{\"bedrock_item_visuals\": \"Mapped\"}");
            PolyStorageConfig.load();
            assertTrue(PolyStorageConfig.bedrockItemsMapped());
        } finally {
            // Restoring and reloading in finally keeps the defaults even when an assertion above
            // fails.
            Files.writeString(config, defaults);
            PolyStorageConfig.load();
        }
        // After the reload the restored defaults are active again.
        assertFalse(PolyStorageConfig.bedrockItemsMapped());
    }
}
