/*
 * Covers the storage remote: binding it to a terminal by sneak-use, charging it through a fuel
 * screen, and opening the bound terminal from afar. Sneak-use in the air opens the fuel screen,
 * whose FUEL_SLOT takes furnace fuel, and plain use in the air opens the terminal for one fuel per
 * use. boundRemote sets up the terminal, a crate holding 100 cobblestone and the bound remote. The
 * tests then check the fuel arithmetic, the cap, that only the held remote is charged, and the
 * message for each refusal.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;

import net.bratania.polystorage.gui.TerminalGui;
import net.bratania.polystorage.item.CellIO;
import net.bratania.polystorage.item.StorageRemoteItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class StorageRemoteTest {
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0), CRATE = new BlockPos(1, 1, 0);
    /**
     * Index of the fuel input slot in the fuel screen.
     */
    private static final int FUEL_SLOT = 2;

    /** A terminal beside a crate holding 100 cobblestone, and a remote bound to it by sneak-use (player left sneaking). */
    private static ItemStack boundRemote(TestWorld world) {
        world.place(TestWorld.item("storage_terminal"), TERMINAL);
        world.place(TestWorld.item("storage_crate"), CRATE);
        ItemStack cell = new ItemStack(TestWorld.item("storage_cell_1"));
        // The cell is filled directly before it goes into the crate.
        CellIO.insert(world.level, cell, new ItemStack(Items.COBBLESTONE, 100), true);
        world.use(CRATE);
        // A pickup click with the cell carried places it in crate slot 0.
        world.player.containerMenu.setCarried(cell);
        world.click(0, 0, ContainerInput.PICKUP);
        world.player.connection.handleContainerClose();
        ItemStack remote = new ItemStack(TestWorld.item("storage_remote"));
        world.player.setShiftKeyDown(true);
        world.use(TERMINAL, remote);
        return remote;
    }

    /** Puts {@code fuel} into the fuel screen opened by sneak-using the remote in the air. */
    private static void addFuel(TestWorld world, ItemStack fuel) {
        world.player.setShiftKeyDown(true);
        // Sneak-use in the air opens the fuel screen for the held remote.
        world.player.connection.handleUseItem(InteractionHand.MAIN_HAND);
        world.player.containerMenu.setCarried(fuel);
        world.click(FUEL_SLOT, 0, ContainerInput.PICKUP);
    }

    private static void useInAir(TestWorld world) {
        // Not sneaking, so use in the air tries to open the bound terminal.
        world.player.setShiftKeyDown(false);
        world.player.connection.handleUseItem(InteractionHand.MAIN_HAND);
    }

    @Test
    void remoteBindsTakesFurnaceFuelAndOpensTheBoundTerminal() {
        TestWorld world = TestWorld.create();
        ItemStack remote = boundRemote(world);
        assertEquals("Bound to terminal at 0, 1, 0", world.lastMessage());
        assertTrue(remote.getTooltipLines(Item.TooltipContext.EMPTY, world.player, TooltipFlag.NORMAL).stream()
                .anyMatch(line -> line.getString().equals("Bound: 0, 1, 0 (minecraft:overworld)")));
        // With no fuel the use is refused and no screen opens.
        useInAir(world);
        assertEquals("Out of fuel - sneak-use in the air to add fuel", world.lastMessage());
        assertFalse(world.player.hasContainerOpen());

        addFuel(world, new ItemStack(Items.COAL, 4)); // 1600 burn ticks each = 8 uses
        assertEquals(32, StorageRemoteItem.fuel(remote));
        world.player.containerMenu.setCarried(new ItemStack(Items.LAVA_BUCKET));
        world.click(FUEL_SLOT, 0, ContainerInput.PICKUP);
        // A lava bucket adds 100 more: 32 + 100 = 132.
        assertEquals(132, StorageRemoteItem.fuel(remote));
        world.player.connection.handleContainerClose();
        // Closing the screen returns the emptied bucket to the inventory.
        assertTrue(world.player.getInventory().contains(new ItemStack(Items.BUCKET)));

        useInAir(world);
        // The terminal lists the crate's cobblestone in its first slot, and the use costs one
        // fuel.
        assertTrue(((VirtualScreenHandler) world.player.containerMenu).getGui() instanceof TerminalGui);
        assertEquals(Items.COBBLESTONE, world.player.containerMenu.getSlot(0).getItem().getItem());
        assertEquals(131, StorageRemoteItem.fuel(remote));
        world.tick(1);
        assertTrue(world.player.hasContainerOpen());
        // Removing the remote from the selected slot closes the terminal on the next tick; while
        // it was held the terminal stayed open.
        world.player.getInventory().setItem(world.player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        world.tick(1);
        assertFalse(world.player.hasContainerOpen());
    }

    @Test
    void fuelStopsAtTheCapAndOnlyChargesTheHeldRemote() {
        TestWorld world = TestWorld.create();
        ItemStack remote = boundRemote(world);
        StorageRemoteItem.setFuel(remote, 999_990);
        addFuel(world, new ItemStack(Items.COAL, 4));
        // One coal adds 8: 999,990 + 8 = 999,998, and the other three coal stay in the slot.
        assertEquals(999_998, StorageRemoteItem.fuel(remote));
        assertEquals(3, world.player.containerMenu.getSlot(FUEL_SLOT).getItem().getCount());
        world.player.connection.handleContainerClose();

        addFuel(world, new ItemStack(Items.STONE));
        assertEquals(Items.STONE, world.player.containerMenu.getCarried().getItem()); // not fuel: refused
        world.player.containerMenu.setCarried(ItemStack.EMPTY);
        // Moves the selected hotbar slot off the remote while the fuel screen stays open.
        world.player.connection.handleSetCarriedItem(world.player.getInventory().getSelectedSlot() + 1);
        world.player.containerMenu.setCarried(new ItemStack(Items.BLAZE_ROD));
        world.click(FUEL_SLOT, 0, ContainerInput.PICKUP);
        // The blaze rod sits in the slot but adds nothing, since the remote is no longer held.
        assertEquals(999_998, StorageRemoteItem.fuel(remote));
        assertEquals(Items.BLAZE_ROD, world.player.containerMenu.getSlot(FUEL_SLOT).getItem().getItem());
    }

    @Test
    void everyRefusalSaysWhyAndSpendsNoFuel() {
        TestWorld world = TestWorld.create();
        ItemStack remote = boundRemote(world);
        StorageRemoteItem.setFuel(remote, 5);
        // Unloading the terminal's chunk gives the not-loaded refusal.
        world.level.unloadChunk(0, 0);
        useInAir(world);
        assertEquals("Bound terminal is not loaded: 0, 1, 0", world.lastMessage());
        // Loading the chunk again and then breaking the terminal gives the missing-terminal
        // refusal.
        world.level.getChunk(0, 0);
        world.player.connection.handleDestroyBlock(TERMINAL);
        useInAir(world);
        assertEquals("No Storage Terminal at 0, 1, 0", world.lastMessage());
        // A fresh remote with fuel but no binding.
        ItemStack unbound = new ItemStack(TestWorld.item("storage_remote"));
        StorageRemoteItem.setFuel(unbound, 5);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, unbound);
        useInAir(world);
        assertEquals("Not bound - sneak-click a Storage Terminal", world.lastMessage());
        // Neither remote lost fuel across the three refusals.
        assertEquals(5, StorageRemoteItem.fuel(remote));
        assertEquals(5, StorageRemoteItem.fuel(unbound));
        assertFalse(world.player.hasContainerOpen());
    }
}
