/*
 * Exercises the storage interface moving items between a crate's storage cell and an adjacent
 * chest. setUp places the interface with a crate north and a chest east, and click drives the
 * interface screen through its mode button, filter slot and face toggles. world.tick advances
 * time, and transfers happen in passes of up to four items every eight ticks. The count helpers
 * read the chest by summing its slots and the crate through countOf.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.bratania.polystorage.block.entity.StorageCrateBlockEntity;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class StorageInterfaceTest {
    private static final BlockPos INTERFACE = new BlockPos(0, 1, 0), CRATE = INTERFACE.north(), CHEST = INTERFACE.east();

    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * world.
     */
    private final TestWorld world = TestWorld.create();

    /** Interface with a crate (one cell) north of it and a chest east of it. */
    private StorageCrateBlockEntity setUp() {
        world.place(TestWorld.item("storage_interface"), INTERFACE);
        world.place(TestWorld.item("storage_crate"), CRATE);
        world.place(Items.CHEST, CHEST);
        StorageCrateBlockEntity crate = (StorageCrateBlockEntity) world.level.getBlockEntity(CRATE);
        // One storage_cell_1 in slot 0 is the network's only storage.
        crate.cells().setItem(0, new ItemStack(TestWorld.item("storage_cell_1")));
        return crate;
    }

    private Container chest() {
        return (Container) world.level.getBlockEntity(CHEST);
    }

    private static int count(Container container, Item item) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            // Sums every slot holding the item, so stacks spread over slots count together.
            if (container.getItem(i).is(item)) total += container.getItem(i).getCount();
        }
        return total;
    }

    private static long count(StorageCrateBlockEntity crate, Item item) {
        // The item is looked up as a StoredVariant built from a one-item stack.
        return crate.countOf(StoredVariant.of(new ItemStack(item)));
    }

    /** In the interface screen: clicks each slot, with {@code cursor} carried when not null. */
    private void click(Item cursor, int... slots) {
        world.use(INTERFACE);
        for (int slot : slots) {
            // A fresh stack for each click, so a click that takes the carried item doesn't leave
            // the next slot with nothing.
            world.player.containerMenu.setCarried(cursor == null ? ItemStack.EMPTY : new ItemStack(cursor));
            world.click(slot, 0, ContainerInput.PICKUP);
        }
        // Clearing the cursor first leaves nothing carried for the close to hand back.
        world.player.containerMenu.setCarried(ItemStack.EMPTY);
        world.player.connection.handleContainerClose();
    }

    @Test
    void importEmptiesTheChestFourItemsEveryEightTicks() {
        StorageCrateBlockEntity crate = setUp();
        chest().setItem(3, new ItemStack(Items.COBBLESTONE, 10));
        // Nothing moves in the first seven ticks.
        world.tick(7);
        assertEquals(10, count(chest(), Items.COBBLESTONE));
        // The eighth tick is the first pass and moves four.
        world.tick(1);
        assertEquals(6, count(chest(), Items.COBBLESTONE));
        assertEquals(4, count(crate, Items.COBBLESTONE));
        // Two more passes move four, then the last two: 10 in all.
        world.tick(16);
        assertEquals(0, count(chest(), Items.COBBLESTONE));
        assertEquals(10, count(crate, Items.COBBLESTONE));
    }

    @Test
    void exportPushesTheFilteredItemIntoTheChest() {
        StorageCrateBlockEntity crate = setUp();
        crate.insert(new ItemStack(Items.COBBLESTONE, 10), true);
        crate.insert(new ItemStack(Items.DIRT, 5), true);
        click(null, 0); // mode: export
        click(Items.COBBLESTONE, 4); // filter slot set from the cursor
        // One pass moves four of the ten cobblestone; dirt is not in the filter and stays.
        world.tick(8);
        assertEquals(4, count(chest(), Items.COBBLESTONE));
        assertEquals(0, count(chest(), Items.DIRT));
        assertEquals(6, count(crate, Items.COBBLESTONE));
    }

    @Test
    void filterIsAWhitelistInBothModesAndASeveredFaceIsSkipped() {
        StorageCrateBlockEntity crate = setUp();
        chest().setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        chest().setItem(1, new ItemStack(Items.DIRT, 3));
        // Default import mode with a dirt filter: only the dirt is imported.
        click(Items.DIRT, 4);
        world.tick(8);
        assertEquals(10, count(chest(), Items.COBBLESTONE));
        assertEquals(3, count(crate, Items.DIRT));

        click(null, 0, 4); // export, filter cleared: nothing moves
        world.tick(8);
        assertEquals(3, count(crate, Items.DIRT));
        assertEquals(10, count(chest(), Items.COBBLESTONE));

        click(Items.DIRT, 4);
        click(null, 12); // east face (toward the chest) disabled
        world.tick(8);
        assertEquals(3, count(crate, Items.DIRT));
        // Toggled back on, the next pass exports all three dirt.
        click(null, 12);
        world.tick(8);
        assertEquals(3, count(chest(), Items.DIRT));
        assertEquals(0, count(crate, Items.DIRT));
    }

    @Test
    void aFullOtherSideMovesOnlyWhatFitsAndLosesNothing() {
        StorageCrateBlockEntity crate = setUp();
        // Import into a cell with room for 2 more: 2 move, the rest of the pass goes back.
        crate.insert(new ItemStack(Items.COBBLESTONE, 126), true);
        chest().setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        // 16 ticks are two passes, yet only 2 move.
        world.tick(16);
        assertEquals(128, count(crate, Items.COBBLESTONE));
        assertEquals(8, count(chest(), Items.COBBLESTONE));

        // Export into a chest with room for 2 more: 2 move, the network keeps the rest.
        for (int i = 1; i < 27; i++) chest().setItem(i, new ItemStack(Items.DIRT, 64));
        chest().setItem(0, new ItemStack(Items.COBBLESTONE, 62));
        click(null, 0);
        click(Items.COBBLESTONE, 4);
        // Two passes again; the crate falls from 128 to 126.
        world.tick(16);
        assertEquals(64, count(chest(), Items.COBBLESTONE));
        assertEquals(126, count(crate, Items.COBBLESTONE));
        assertEquals(26 * 64, count(chest(), Items.DIRT));
    }
}
