/*
 * Tests what Bedrock and Java players are shown. A Bedrock player clicking search or a craftable
 * entry in the terminal gets a form, and the answer is applied to the reopened terminal or turned
 * into a craft or keep-stocked rule; Java players, and Floodgate players without form support, get
 * an anvil instead. Polymer's client-side block states and item stacks are also checked for
 * clients with the resource pack, clients without it and Bedrock clients. Bedrock detection
 * through Geyser, Floodgate or the UUID shape is checked too, including that the answer is kept
 * per player.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import eu.pb4.polymer.blocks.api.PolymerBlockResourceUtils;
import eu.pb4.polymer.core.api.block.PolymerBlockUtils;
import eu.pb4.polymer.core.api.item.PolymerItemUtils;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.bratania.polystorage.item.CraftingPatternItem;
import net.bratania.polystorage.storage.CraftingPattern;
import net.bratania.polystorage.storage.StoredVariant;
import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.geyser.api.GeyserApi;
import org.junit.jupiter.api.Test;

class BedrockAndVisualsTest {
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0);
    /**
     * The terminal's search button slot, which gives Bedrock players a form and others an anvil.
     */
    private static final int SEARCH = 41;
    /**
     * The item vanilla clients, and by default Bedrock clients, see in place of a storage cell.
     */
    private static final Item WHITE_DYE = Items.DYE.pick(DyeColor.WHITE);

    @Test
    void bedrockSearchUsesAFormWhoseAnswerFiltersTheReopenedTerminal() {
        TestWorld w = TestWorld.create();
        // The player is connected as a Geyser player before the terminal is opened, so its clicks
        // yield forms.
        GeyserApi.api().connect(w.player.getUUID());
        w.place(TestWorld.item("storage_terminal"), TERMINAL);
        w.place(TestWorld.item("storage_crate"), TERMINAL.east());
        w.player.getInventory().setItem(1, new ItemStack(TestWorld.item("storage_cell_1")));
        w.use(TERMINAL.east());
        w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);
        w.use(TERMINAL);
        // Five iron and three diamonds are stored; ordered by count, iron is in slot 0 and diamond
        // in slot 1.
        for (ItemStack stack : List.of(new ItemStack(Items.IRON_INGOT, 5), new ItemStack(Items.DIAMOND, 3))) {
            w.player.getInventory().setItem(1, stack);
            w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);
        }

        // Closing the form without an answer reopens the terminal unfiltered after a tick, so
        // diamond is still in slot 1.
        CustomForm form = form(w, SEARCH);
        assertEquals("Search Storage", form.title());
        form.close();
        w.tick(1);
        assertEquals(Items.DIAMOND, w.player.containerMenu.getSlot(1).getItem().getItem());

        // Answering "iron" reopens the terminal filtered down to iron ingots only.
        form(w, SEARCH).respond(List.of("iron"));
        w.tick(1);
        assertEquals(Items.IRON_INGOT, w.player.containerMenu.getSlot(0).getItem().getItem());
        assertTrue(w.player.containerMenu.getSlot(1).getItem().isEmpty());
    }

    @Test
    void craftFormTogglePicksRuleOrCraftAndOtherPlayersGetTheAnvil() {
        TestWorld w = TestWorld.create();
        GeyserApi.api().connect(w.player.getUUID());
        BlockPos assembler = TERMINAL.west();
        w.place(TestWorld.item("storage_terminal"), TERMINAL);
        w.place(TestWorld.item("assembler"), assembler);
        List<StoredVariant> log = List.of(StoredVariant.of(new ItemStack(Items.OAK_LOG)));
        // The pattern's grid holds a single log, with no result and a count of 0; the terminal
        // still lists oak planks as craftable from it.
        w.player.getInventory().setItem(1, CraftingPatternItem.encoded(new CraftingPattern(log, null, 0)));
        w.use(assembler);
        w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);

        w.use(TERMINAL);
        CustomForm form = form(w, 0); // the craftable oak planks, none stored
        assertEquals("Craft Oak Planks", form.title());
        // The answers are the amount text and the toggle; true turns the amount into a
        // keep-stocked rule of 32 rather than a craft.
        form.respond(List.of("32", true));
        w.tick(1);
        assertEquals("Keeping 32 × Oak Planks stocked", w.lastMessage());

        // With the toggle off it tries to craft 8 planks; nothing is stored and each log gives 4
        // planks, so 2 logs are missing.
        form(w, 0).respond(List.of("8", false));
        w.tick(1);
        assertTrue(w.lastMessage().startsWith("Can't craft Oak Planks - missing: Oak Log ×2"), w.lastMessage());

        // Java players, and Floodgate players Geyser can't send forms to, get the anvil.
        for (boolean floodgate : new boolean[] {false, true}) {
            TestWorld other = TestWorld.create();
            if (floodgate) FloodgateApi.getInstance().addPlayer(other.player.getUUID());
            other.place(TestWorld.item("storage_terminal"), TERMINAL);
            other.use(TERMINAL);
            // Clicking search opens an anvil screen, not a form.
            other.click(SEARCH, 0, ContainerInput.PICKUP);
            assertEquals(MenuType.ANVIL, other.player.containerMenu.getType());
        }
    }

    @Test
    void packClientsGetModelsVanillaClientsStandInsAndBedrockTheFallbackUnlessMapped() throws Exception {
        TestWorld w = TestWorld.create();
        // Each block id mapped to the vanilla block a client without the resource pack is sent.
        Map<String, Block> vanilla = Map.of("storage_terminal", Blocks.SMITHING_TABLE, "storage_crate", Blocks.BARREL,
                "cable", Blocks.IRON_BARS, "storage_interface", Blocks.DISPENSER, "assembler", Blocks.CRAFTING_TABLE,
                "crafter", Blocks.FLETCHING_TABLE, "monitor", Blocks.LODESTONE, "compactor", Blocks.BARREL);
        // The Bedrock context's UUID has zero high bits, which marks a Bedrock player, as the last
        // test checks.
        PacketContext pack = client(UUID.randomUUID(), true), noPack = client(UUID.randomUUID(), false), bedrock = client(new UUID(0, 42), true);
        // Blocks go in a row from x = -4; Map.of has no fixed order, so each block may land at a
        // different x between runs, but each is checked where it was placed.
        int x = -4;
        for (var entry : vanilla.entrySet()) {
            BlockPos pos = new BlockPos(x++, 1, 0);
            w.place(TestWorld.item(entry.getKey()), pos);
            BlockState state = w.level.getBlockState(pos);
            assertEquals(entry.getValue(), PolymerBlockUtils.getPolymerBlockState(state, noPack).getBlock(), entry.getKey());
            BlockState textured = PolymerBlockUtils.getPolymerBlockState(state, pack);
            // With the pack, the cable is sent as a structure void and each other block carries
            // its own block model.
            if (entry.getKey().equals("cable")) assertEquals(Blocks.STRUCTURE_VOID, textured.getBlock());
            else assertEquals(PolyStorage.id("block/" + entry.getKey()), PolymerBlockResourceUtils.getModels(textured).get(0).model());
        }

        ItemStack cell = new ItemStack(TestWorld.item("storage_cell_1"));
        // The cell carries its own item model for pack clients and is sent as white dye to vanilla
        // and Bedrock clients.
        assertEquals(PolyStorage.id("-/item/storage_cell_1"), PolymerItemUtils.getPolymerItemStack(cell, pack).get(DataComponents.ITEM_MODEL));
        assertEquals(WHITE_DYE, PolymerItemUtils.getPolymerItemStack(cell, noPack).getItem());
        assertEquals(WHITE_DYE, PolymerItemUtils.getPolymerItemStack(cell, bedrock).getItem());
        // The config is switched to mapped Bedrock item visuals and reloaded; the finally block
        // writes back the defaults and reloads, so later tests run with them.
        var config = TestWorld.GAME_DIR.resolve("config/polystorage.json");
        String defaults = Files.readString(config);
        try {
            Files.writeString(config, "{\"bedrock_item_visuals\": \"mapped\"}");
            PolyStorageConfig.load();
            assertEquals(PolyStorage.id("-/item/storage_cell_1"), PolymerItemUtils.getPolymerItemStack(cell, bedrock).get(DataComponents.ITEM_MODEL));
        } finally {
            Files.writeString(config, defaults);
            PolyStorageConfig.load();
        }
    }

    @Test
    void bedrockIsDetectedByGeyserFloodgateOrUuidAndTheAnswerIsKept() {
        BlockState terminal = BuiltInRegistries.BLOCK.getValue(PolyStorage.id("storage_terminal")).defaultBlockState();
        UUID geyser = UUID.randomUUID(), floodgate = UUID.randomUUID(), java = UUID.randomUUID();
        GeyserApi.api().connect(geyser);
        FloodgateApi.getInstance().addPlayer(floodgate);
        // A Geyser player, a Floodgate player and a UUID with zero high bits are each sent the
        // smithing table even though they have the pack.
        for (UUID id : List.of(geyser, floodgate, new UUID(0, UUID.randomUUID().getLeastSignificantBits()))) {
            assertTrue(PolymerBlockUtils.getPolymerBlockState(terminal, client(id, true)).is(Blocks.SMITHING_TABLE));
        }
        PacketContext javaClient = client(java, true);
        // A Java client with the pack is sent the modelled block, not the smithing table.
        assertFalse(PolymerBlockUtils.getPolymerBlockState(terminal, javaClient).is(Blocks.SMITHING_TABLE));
        GeyserApi.api().connect(java); // decided once per player
        assertFalse(PolymerBlockUtils.getPolymerBlockState(terminal, javaClient).is(Blocks.SMITHING_TABLE));
    }

    private static PacketContext client(UUID id, boolean hasPack) {
        // The profile name is fixed; only the UUID and the pack flag vary.
        return PacketContext.of(new GameProfile(id, "Client"), hasPack);
    }

    /** Clicks the terminal slot; the Bedrock client closes the screen to show the form it got. */
    private static CustomForm form(TestWorld w, int slot) {
        w.click(slot, 0, ContainerInput.PICKUP);
        w.player.connection.handleContainerClose();
        return GeyserApi.api().pendingForm(w.player.getUUID());
    }
}
