/*
 * Tests the terminal's crafting grid: crafting by click and shift-click with refills from storage,
 * Clear Grid, the trash slot, what closing the screen gives back, container remainders, and a
 * craft refused while the cursor holds another item. The grid is slots 6-8, 15-17 and 24-26, the
 * result slot is 34, Clear Grid is 35 and the trash is 44.
 */
package net.bratania.polystorage.terminal;

import static net.bratania.polystorage.terminal.TerminalSearchTest.at;
import static net.bratania.polystorage.terminal.TerminalSearchTest.terminal;
import static net.minecraft.world.inventory.ContainerInput.*;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.bratania.polystorage.TestWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class TerminalCraftingTest {
    /** The stored count the terminal shows for {@code item} (its entry name ends in "×count"). */
    static long stored(TestWorld w, Item item) {
        // One tick first, so the entries show current counts.
        w.tick(1);
        int index = TerminalSearchTest.shown(w).indexOf(item);
        // The greedy .* strips everything up to the last ×, so "Oak Log ×9" parses to 9. An item
        // that is not shown gives 0. The list index serves as the slot, so the item must be among
        // the first five entries.
        return index < 0 ? 0 : Long.parseLong(at(w, index).getHoverName().getString().replaceAll(".*×", ""));
    }

    private static ItemStack carried(TestWorld w) { return w.player.containerMenu.getCarried(); }

    @Test
    void gridCraftsRefillsClearsAndTrashArms() {
        TestWorld w = terminal(new ItemStack(OAK_LOG, 10), new ItemStack(DIRT, 5));
        w.player.getInventory().setItem(9, new ItemStack(OAK_LOG));
        w.click(w.inventorySlot(9), 0, PICKUP);
        // Storage holds 10 logs, and the grid holds one more from the inventory.
        w.click(6, 0, PICKUP); // into the grid
        assertTrue(at(w, 34).is(OAK_PLANKS));
        w.click(34, 0, PICKUP);
        assertTrue(carried(w).is(OAK_PLANKS) && carried(w).getCount() == 4);
        assertTrue(at(w, 6).is(OAK_LOG)); // refilled from the network
        // The crafted log was replaced from storage: 10 - 1 = 9.
        assertEquals(9, stored(w, OAK_LOG));
        w.click(34, 0, QUICK_MOVE); // 10 logs in all: 40 planks into the inventory
        // The 4 planks on the cursor are not in the inventory, so only the 40 shift-crafted ones
        // are counted.
        assertEquals(40, w.player.getInventory().countItem(OAK_PLANKS));
        assertTrue(at(w, 6).isEmpty() && at(w, 34).isEmpty());

        w.player.containerMenu.setCarried(new ItemStack(COBBLESTONE, 3));
        w.click(16, 0, PICKUP);
        w.click(35, 0, PICKUP); // Clear Grid
        assertEquals(3, stored(w, COBBLESTONE));

        // Trash: a carried stack arms it, right-click gives it back, left-click destroys it.
        w.player.containerMenu.setCarried(new ItemStack(SAND, 7));
        w.click(44, 0, PICKUP);
        assertTrue(carried(w).isEmpty() && at(w, 44).is(SAND));
        w.click(44, 1, PICKUP);
        assertEquals(7, carried(w).getCount());
        w.click(44, 0, PICKUP);
        // The first left-click arms the trash again. The second, with an empty cursor, destroys
        // the sand.
        w.click(44, 0, PICKUP);
        assertTrue(carried(w).isEmpty() && !at(w, 44).is(SAND));

        // Closing returns the grid and an armed trash stack to the network.
        w.player.containerMenu.getSlot(6).set(new ItemStack(DIRT, 2));
        w.player.containerMenu.setCarried(new ItemStack(COBBLESTONE, 4));
        w.click(44, 0, PICKUP);
        w.player.connection.handleContainerClose();
        // Reopening the terminal gives stored() a list to read.
        w.use(new BlockPos(1, 1, 0));
        // Dirt is the 5 stored plus the 2 set into the grid. Cobblestone is 3 from Clear Grid plus
        // the 4 armed in the trash. The destroyed sand stays gone.
        assertEquals(7, stored(w, DIRT));
        assertEquals(7, stored(w, COBBLESTONE));
        assertEquals(0, stored(w, SAND));
    }

    @Test
    void remaindersStayInTheGridAndAFullCursorCraftsNothing() {
        TestWorld w = terminal(new ItemStack(SUGAR, 5), new ItemStack(WHEAT, 5));
        int[] slots = {6, 7, 8, 15, 16, 17, 24, 25, 26};
        Item[] cake = {MILK_BUCKET, MILK_BUCKET, MILK_BUCKET, SUGAR, EGG, SUGAR, WHEAT, WHEAT, WHEAT};
        // Set straight into the grid, so none of these come from storage.
        for (int i = 0; i < 9; i++) w.player.containerMenu.getSlot(slots[i]).set(new ItemStack(cake[i]));
        w.player.containerMenu.setCarried(new ItemStack(DIRT));
        w.click(34, 0, PICKUP); // the cake can't join the dirt on the cursor: nothing is used
        assertTrue(at(w, 6).is(MILK_BUCKET) && at(w, 34).is(CAKE));

        w.player.containerMenu.setCarried(ItemStack.EMPTY);
        w.click(34, 0, PICKUP);
        assertTrue(carried(w).is(CAKE));
        for (int i = 0; i < 3; i++) assertTrue(at(w, slots[i]).is(BUCKET)); // remainders
        assertTrue(at(w, 15).is(SUGAR) && at(w, 24).is(WHEAT) && at(w, 16).isEmpty()); // refilled, no egg stored
        assertEquals(3, stored(w, SUGAR));
        // After the refills, sugar is 5 - 2 = 3 and wheat is 5 - 3 = 2. No egg is stored, so its
        // slot stays empty.
        assertEquals(2, stored(w, WHEAT));
    }
}
