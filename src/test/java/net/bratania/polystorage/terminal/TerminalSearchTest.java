/*
 * Holds the terminal fixture that the other terminal tests share, and tests searching, pinning
 * with Q, query parsing and per-player pin limits. The fixture opens each block through the player
 * before shift-clicking into it, so inventorySlot resolves against whichever screen is open at the
 * time. shown and at read the visible entries back by slot.
 */
package net.bratania.polystorage.terminal;

import static net.minecraft.world.inventory.ContainerInput.*;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.bratania.polystorage.TestWorld;
import net.bratania.polystorage.storage.FavoritesState;
import net.bratania.polystorage.storage.SearchQuery;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class TerminalSearchTest {
    /** A crate with a cell, a terminal beside it at (1,1,0) with its screen open, stocked by shift-clicks. */
    static TestWorld terminal(ItemStack... stock) {
        TestWorld w = TestWorld.create();
        w.place(TestWorld.item("storage_crate"), new BlockPos(0, 1, 0));
        w.use(new BlockPos(0, 1, 0));
        w.player.getInventory().setItem(9, new ItemStack(TestWorld.item("storage_cell_2")));
        w.click(w.inventorySlot(9), 0, QUICK_MOVE);
        // The terminal sits beside the crate at x = 1, and its screen stays open for the stock
        // clicks.
        w.place(TestWorld.item("storage_terminal"), new BlockPos(1, 1, 0));
        w.use(new BlockPos(1, 1, 0));
        for (ItemStack stack : stock) {
            // Inventory slot 9 is reused, so each stack is shift-clicked in before the next one is
            // set.
            w.player.getInventory().setItem(9, stack);
            w.click(w.inventorySlot(9), 0, QUICK_MOVE);
        }
        return w;
    }

    static List<Item> shown(TestWorld w) {
        List<Item> items = new ArrayList<>();
        // Entries are read row by row from columns 0-4 of rows 0, 2, 3 and 5, skipping empty
        // slots. The slot is row * 9 + col, so with row 0 full, list index 5 is slot 18.
        for (int row : new int[] {0, 2, 3, 5}) {
            for (int col = 0; col < 5; col++) if (!at(w, row * 9 + col).isEmpty()) items.add(at(w, row * 9 + col).getItem());
        }
        return items;
    }

    static ItemStack at(TestWorld w, int slot) {
        return w.player.containerMenu.getSlot(slot).getItem();
    }

    private static void search(TestWorld w, String text) {
        // Slot 41 opens the search screen. The anvil rename packet sets its text, and slot 2
        // confirms it.
        w.click(41, 0, PICKUP);
        w.player.connection.handleRenameItem(text);
        w.click(2, 0, PICKUP);
    }

    @Test
    void searchFiltersAndQPinsAnEntryAtEveryTerminal() {
        TestWorld w = terminal(new ItemStack(OAK_PLANKS, 64), new ItemStack(OAK_PLANKS, 64), new ItemStack(OAK_LOG, 10),
                new ItemStack(BIRCH_PLANKS, 50), new ItemStack(COBBLESTONE, 5));
        // The expected order matches the stored counts in descending order: 128, 50, 10, 5.
        List<Item> all = List.of(OAK_PLANKS, BIRCH_PLANKS, OAK_LOG, COBBLESTONE);
        search(w, "oak");
        assertEquals(List.of(OAK_PLANKS, OAK_LOG), shown(w));
        // Both tokens must hold: the minecraft namespace and more than 100 stored. Only the 128
        // oak planks meet both.
        search(w, "@minecraft >100");
        assertEquals(List.of(OAK_PLANKS), shown(w));
        search(w, "#planks");
        // Reopened, the search shows the filter; closing it brings the terminal back on the next tick.
        w.click(41, 0, PICKUP);
        // The reopened search shows the current filter as the name of slot 0.
        assertEquals("#planks", at(w, 0).getHoverName().getString());
        w.player.connection.handleContainerClose();
        w.tick(1);
        assertEquals(List.of(OAK_PLANKS, BIRCH_PLANKS), shown(w));
        w.click(53, 0, PICKUP); // Clear Search
        assertEquals(all, shown(w));

        w.click(3, 0, THROW); // Q over cobblestone; the screen redraws on the next tick
        w.tick(1);
        assertEquals(COBBLESTONE, shown(w).getFirst());
        w.place(TestWorld.item("storage_terminal"), new BlockPos(-1, 1, 0));
        w.use(new BlockPos(-1, 1, 0));
        // The second terminal, on the crate's other side, shows the same pin first.
        assertEquals(COBBLESTONE, shown(w).getFirst());
        w.click(0, 0, THROW);
        w.tick(1);
        assertEquals(all, shown(w));
    }

    @Test
    void queryTokensAndBounds() {
        TestWorld.create(); // tags are bound when the game starts
        StoredVariant planks = StoredVariant.of(new ItemStack(OAK_PLANKS));
        String id = "minecraft:oak_planks";
        assertTrue(SearchQuery.parse(" ").isEmpty());
        // All three tokens match: case is ignored, oak_pl matches inside the id, and a tag token
        // may be a partial tag id.
        assertTrue(SearchQuery.parse("OAK oak_pl #minecraft:plan").matches(planks, 1, "oak planks", id));
        assertFalse(SearchQuery.parse("oak birch").matches(planks, 1, "oak planks", id));
        assertFalse(SearchQuery.parse("@polystorage").matches(planks, 1, "oak planks", id));
        // Count 5 meets each non-strict bound. The strict ones on the next line exclude it.
        assertTrue(SearchQuery.parse(">=5 <=5 =5").matches(planks, 5, "", id));
        assertFalse(SearchQuery.parse(">5").matches(planks, 5, "", id) || SearchQuery.parse("<5").matches(planks, 5, "", id));
        // A 20-digit bound, too large for a long, still acts as an upper bound that Long.MAX_VALUE
        // - 1 passes.
        assertTrue(SearchQuery.parse("<99999999999999999999").matches(planks, Long.MAX_VALUE - 1, "", id));
        // A lone operator or sign is a plain word.
        assertTrue(SearchQuery.parse("> @ #").matches(planks, 5, "> @ #", id));
    }

    @Test
    void pinsAreLimitedOrderedAndPerPlayer() {
        TestWorld w = terminal(new ItemStack(DIRT, 2), new ItemStack(SAND, 3));
        FavoritesState state = FavoritesState.get(w.level);
        UUID me = w.player.getUUID();
        List<StoredVariant> pinned = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // Fills the pins to MAX_PINS in registry order, skipping air, and skipping sand so
            // that sand can later be tried against the full list. The pinned list mirrors the
            // toggle order.
            if (pinned.size() < FavoritesState.MAX_PINS && item != AIR && item != SAND) {
                pinned.add(StoredVariant.of(new ItemStack(item)));
                state.toggle(me, pinned.getLast());
            }
        }
        assertEquals(List.of(), state.pinsOf(UUID.randomUUID()));
        w.use(new BlockPos(1, 1, 0)); // reopened: dirt is pinned first, sand second
        w.click(1, 0, THROW);
        // Q over sand at slot 1 is refused because the list is full. The message is printed if the
        // assertion fails.
        assertTrue(w.lastMessage().contains("full"), w.lastMessage());
        w.click(0, 0, THROW); // unpinning dirt keeps the others' order
        pinned.remove(StoredVariant.of(new ItemStack(DIRT)));
        // Removing a freshly built dirt variant works because variants compare equal by value. The
        // remaining pins keep their order.
        assertEquals(pinned, state.pinsOf(me));
        // With one pin freed, sand can now be pinned.
        assertEquals(FavoritesState.Toggle.PINNED, state.toggle(me, StoredVariant.of(new ItemStack(SAND))));
    }
}
