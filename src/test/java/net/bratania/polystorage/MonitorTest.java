/*
 * Checks the monitor block that sits beside a terminal. A use with an item in hand binds the
 * monitor to that item, and the monitor then shows the item and its network count on display
 * elements. A sneak use clears the binding. The count refreshes every twenty ticks and reads "..."
 * until the first refresh. A separate test checks countText's abbreviation of counts to at most
 * four characters.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.elements.TextDisplayElement;
import eu.pb4.polymer.virtualentity.impl.HolderHooks;

import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.item.CellIO;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class MonitorTest {
    /**
     * The terminal sits in the middle, with the crate to the east and the monitor to the west.
     */
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0), CRATE = new BlockPos(1, 1, 0), MONITOR = new BlockPos(-1, 1, 0);

    /** Terminal with a crate holding {@code cobble} cobblestone on one side and a monitor on the other. */
    private static TestWorld network(int cobble) {
        TestWorld world = TestWorld.create();
        world.place(TestWorld.item("storage_terminal"), TERMINAL);
        world.place(TestWorld.item("storage_crate"), CRATE);
        world.place(TestWorld.item("monitor"), MONITOR);
        ItemStack cell = new ItemStack(TestWorld.item("storage_cell_1"));
        // Fills the cell directly before it goes into the crate, so the network starts with cobble
        // cobblestone.
        CellIO.insert(world.level, cell, new ItemStack(Items.COBBLESTONE, cobble), true);
        world.use(CRATE);
        // The filled cell on the cursor is placed into crate slot 0.
        world.player.containerMenu.setCarried(cell);
        world.click(0, 0, ContainerInput.PICKUP);
        world.player.connection.handleContainerClose();
        return world;
    }

    private static String label(TestWorld world) {
        // Element 1 of the monitor's display holder is the count text, and element 0 is the item
        // icon.
        return ((TextDisplayElement) HolderHooks.holderAt(world.level, MONITOR).getElements().get(1)).getText().getString();
    }

    private static ItemStack icon(TestWorld world) {
        return ((ItemDisplayElement) HolderHooks.holderAt(world.level, MONITOR).getElements().get(0)).getItem();
    }

    @Test
    void monitorBindsToTheHeldItemShowsTheNetworkCountAndSneakUseClearsIt() {
        TestWorld world = network(100);
        world.use(MONITOR, new ItemStack(Items.COBBLESTONE));
        assertEquals("Monitoring Cobblestone", world.lastMessage());
        world.tick(20);
        assertEquals(Items.COBBLESTONE, icon(world).getItem());
        assertEquals("100", label(world));

        world.player.setShiftKeyDown(true);
        world.use(MONITOR);
        assertEquals("Monitor cleared", world.lastMessage());
        world.tick(1);
        assertTrue(icon(world).isEmpty());
        assertEquals("", label(world));
    }

    @Test
    void countIsAPlaceholderUntilTheTwentiethTickAndFollowsTheNetwork() {
        TestWorld world = network(100);
        world.tick(40);
        assertEquals("", label(world)); // unbound: nothing counted or shown
        world.use(MONITOR, new ItemStack(Items.COBBLESTONE));
        world.tick(19);
        // Nineteen ticks after binding no count has been computed yet, so "..." shows; the
        // twentieth tick fills it in.
        assertEquals("...", label(world));
        world.tick(1);
        assertEquals("100", label(world));
        world.player.connection.handleDestroyBlock(CRATE);
        world.tick(19);
        // Breaking the crate removes its cobblestone from the network, but the label keeps 100
        // until the next twenty-tick refresh.
        assertEquals("100", label(world));
        world.tick(1);
        assertEquals("0", label(world));
    }

    @Test
    void countTextStaysWithinFourCharacters() {
        assertEquals("0", UiAssets.countText(-5));
        assertEquals("9999", UiAssets.countText(9_999));
        // Thousands drop their fraction: 12,345 shows as 12K.
        assertEquals("12K", UiAssets.countText(12_345));
        assertEquals("999K", UiAssets.countText(999_499));
        // 999,500 rounds to 1000K, which no longer fits in four characters, so it moves to
        // millions with one decimal.
        assertEquals("1.0M", UiAssets.countText(999_500));
        assertEquals("1.5M", UiAssets.countText(1_500_000));
        // 9.95M would round to 10.0M, five characters, so the decimal is dropped.
        assertEquals("10M", UiAssets.countText(9_950_000));
        // Five billion is capped at 999M.
        assertEquals("999M", UiAssets.countText(5_000_000_000L));
    }
}
