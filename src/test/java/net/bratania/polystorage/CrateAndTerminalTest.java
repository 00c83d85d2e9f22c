/*
 * Exercises storage crates and the storage terminal through their screens in a test world, by slot
 * clicks with a tick after each. Crates take storage cells and hold a priority and a custom name.
 * They keep their cells, contents, priority, name and partitions through being broken and placed
 * again. The terminal deposits, takes, dumps and pages what the adjacent crates hold. Cell tiers
 * cap the number of types and the count per type, and priority decides which crate fills and
 * empties first. The network helper builds the shared layout and leaves the terminal screen open
 * at the start of each test.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;
import java.util.List;
import net.bratania.polystorage.block.entity.StorageCrateBlockEntity;
import net.bratania.polystorage.gui.CrateGui;
import net.bratania.polystorage.gui.TerminalGui;
import net.bratania.polystorage.item.ModItems;
import net.bratania.polystorage.item.StorageCellItem;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

class CrateAndTerminalTest {
    /**
     * The two crates flank the terminal on the x axis, so each one is its direct neighbour.
     */
    static final BlockPos CRATE = new BlockPos(0, 1, 1), TERMINAL = new BlockPos(1, 1, 1), CRATE_B = new BlockPos(2, 1, 1);
    static final ContainerInput PICK = ContainerInput.PICKUP, SHIFT = ContainerInput.QUICK_MOVE, Q = ContainerInput.THROW;
    /**
     * These are the terminal's button slots for Dump Inventory and Deposit Matching.
     */
    static final int DUMP = 43, DEPOSIT = 52;
    /**
     * Twenty-one distinct items: one more than a terminal page holds, and more than the ten-type
     * limit of a tier 1 cell.
     */
    static final Item[] TYPES = {Items.DIRT, Items.STONE, Items.SAND, Items.GLASS, Items.STICK, Items.COAL, Items.SUGAR,
            Items.WHEAT, Items.FLINT, Items.PAPER, Items.DIAMOND, Items.EGG, Items.BOOK, Items.ARROW, Items.BEEF, Items.EMERALD,
            Items.CHARCOAL, Items.IRON_INGOT, Items.IRON_NUGGET, Items.RAW_IRON, Items.BLAZE_ROD};

    @Test
    void crateTakesCellsAndPriorityAndKeepsThemWhenBrokenAndPlacedAgain() {
        TestWorld w = TestWorld.create();
        ItemStack named = new ItemStack(TestWorld.item("storage_crate"));
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Ores"));
        w.level.setBlock(CRATE.north(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        w.use(CRATE.north(), named);                // placed against the stone's south face
        assertEquals(Direction.SOUTH, w.level.getBlockState(CRATE).getValue(BlockStateProperties.HORIZONTAL_FACING));
        w.use(CRATE);
        // The crate screen takes its title from the item's custom name.
        assertEquals("Ores", ((CrateGui) gui(w)).getTitle().getString());
        ItemStack cell = new ItemStack(TestWorld.item("storage_cell_1"));
        cell.set(ModItems.CELL_CONTENTS, List.of(new StoredEntry(v(Items.DIRT), 5)));
        give(w, 9, cell);
        give(w, 10, new ItemStack(TestWorld.item("storage_cell_2")));
        give(w, 11, new ItemStack(Items.DIRT));
        // w.inventorySlot maps a player inventory index to its slot number in the open crate menu.
        click(w, w.inventorySlot(9), 0, PICK);
        click(w, 0, 0, PICK);                       // cursor cell into slot 0
        click(w, w.inventorySlot(10), 0, SHIFT);
        click(w, w.inventorySlot(11), 0, SHIFT);    // not a cell: stays
        StorageCrateBlockEntity crate = crate(w, CRATE);
        assertEquals(2, crate.cellCount());
        // The shift-clicked dirt stayed in the inventory, so shift-click moves only cells into the
        // crate.
        assertEquals(1, count(w, Items.DIRT));
        click(w, 1, 0, SHIFT);                      // tier 2 back out
        assertEquals(1, crate.cellCount());
        // Slot 7 is the priority control: three left clicks and one right click give 3 − 1 = 2, so
        // a left click raises it by one and a right click lowers it by one.
        for (int i = 0; i < 3; i++) click(w, 7, 0, PICK);
        click(w, 7, 1, PICK);
        assertEquals(2, crate.priority());
        click(w, 0, 0, Q);                          // partition to the stored types
        assertEquals(List.of(v(Items.DIRT)), StorageCellItem.partition(crate.cells().getItem(0)));
        w.player.connection.handleContainerClose();

        // Breaking must drop exactly one item, the crate carrying its state.
        assertTrue(w.player.connection.handleDestroyBlock(CRATE));
        assertEquals(1, w.level.droppedItems().size());
        // Placing that dropped stack against the stone again restores the crate at the same spot.
        w.use(CRATE.north(), w.level.droppedItems().getFirst().getItem().copy());
        crate = crate(w, CRATE);
        assertEquals(2, crate.priority());
        assertEquals("Ores", crate.customName().getString());
        // The five dirt arrived inside the cell, not by deposit, and they survive the break.
        assertEquals(5, stored(w, CRATE, Items.DIRT));
        assertEquals(List.of(v(Items.DIRT)), StorageCellItem.partition(crate.cells().getItem(0)));
    }

    @Test
    void terminalDepositsTakesCountsAndClosesOutOfReach() {
        TestWorld w = network(1, "storage_cell_1");
        assertTrue(gui(w) instanceof TerminalGui);
        give(w, 9, new ItemStack(Items.COBBLESTONE, 64));
        give(w, 10, new ItemStack(Items.COBBLESTONE, 6));
        click(w, w.inventorySlot(9), 0, PICK);
        click(w, 0, 0, PICK);                       // empty entry slot: deposit all
        click(w, w.inventorySlot(10), 0, PICK);
        click(w, 0, 1, PICK);                       // right: deposit one
        // The six carried minus the one placed by the right click leaves five.
        assertEquals(5, carried(w).getCount());
        click(w, 0, 0, PICK);                       // left: deposit the rest
        assertTrue(carried(w).isEmpty());
        // 64 + 6 = 70.
        assertEquals(70, stored(w, CRATE, Items.COBBLESTONE));
        // Slot 51's lore holds the network stats; a tier 1 cell offers ten type slots.
        assertEquals(List.of("Crates: 1", "Cells: 1", "Compactors: 0", "Type slots: 1 / 10", "Items stored: 70"), lore(w, 51));
        click(w, 0, 0, PICK);                       // take a stack
        assertEquals(64, carried(w).getCount());
        click(w, 0, 0, PICK);
        // With the 64 put back, a right click takes half a full stack, 32, not half of the 70
        // stored.
        click(w, 0, 1, PICK);                       // take half
        assertEquals(32, carried(w).getCount());
        click(w, 0, 0, PICK);
        click(w, 0, 0, SHIFT);                      // take all into the inventory
        assertEquals(0, stored(w, CRATE, Items.COBBLESTONE));
        assertEquals(70, count(w, Items.COBBLESTONE));
        // Moves the player to z = 12.5, about 11.5 blocks from the terminal; the next tick closes
        // its screen and returns the player to the inventory menu.
        w.player.snapTo(0.5, 1, 12.5, 180, 0);
        w.tick(1);
        assertSame(w.player.inventoryMenu, w.player.containerMenu);
    }

    @Test
    void cellTakesOnlyItsPartitionAndNoTypeOrCountBeyondItsTier() {
        TestWorld w = network(1, "storage_cell_1");
        give(w, 1, new ItemStack(Items.DIRT));
        // Dumping one dirt first makes dirt the cell's only stored type, which the partition then
        // locks in.
        click(w, DUMP, 0, PICK);
        partitionFirstCell(w);
        assertEquals("Partitioned to 1 stored type", w.lastMessage());
        give(w, 1, new ItemStack(Items.STONE));
        // Three stacks of dirt, 192 in all, run against the tier cap.
        for (int i = 2; i < 5; i++) give(w, i, new ItemStack(Items.DIRT, 64));
        click(w, DUMP, 0, PICK);
        assertEquals(0, stored(w, CRATE, Items.STONE));            // not in the partition
        assertEquals(128, stored(w, CRATE, Items.DIRT));           // tier 1: 2 stacks per type
        // A second throw on the cell clears the partition.
        partitionFirstCell(w);
        assertEquals("Partition cleared", w.lastMessage());
        // Slots 5 to 13 get sand through diamond, nine new types; with the stored dirt and the
        // stone still in slot 1, the dump offers eleven types.
        for (int i = 2; i <= 10; i++) give(w, 3 + i, new ItemStack(TYPES[i]));
        click(w, DUMP, 0, PICK);
        // The stone refused by the partitioned dump now goes in.
        assertEquals(1, stored(w, CRATE, Items.STONE));
        assertEquals(10, crate(w, CRATE).usedTypes());
        assertEquals(1, count(w, Items.DIAMOND));                  // 11th type: no free type slot
    }

    @Test
    void higherPriorityCrateFillsAndEmptiesFirst() {
        // Each of the two crates holds one tier 1 cell, so each stores at most 128 of a type.
        TestWorld w = network(2, "storage_cell_1");
        open(w, CRATE_B);
        // Two left clicks set CRATE_B's priority to 2.
        click(w, 7, 0, PICK);
        click(w, 7, 0, PICK);
        open(w, CRATE);
        for (int i = 0; i < 12; i++) click(w, 7, 1, PICK);
        // Twelve right clicks from 0 stop at −9, so −9 is the floor.
        assertEquals(-9, crate(w, CRATE).priority());
        open(w, TERMINAL);
        for (int i = 1; i < 4; i++) give(w, i, new ItemStack(Items.STONE, 64));
        click(w, DUMP, 0, PICK);
        // The 192 stone fill the higher-priority CRATE_B up to its 128 cap first, and only the
        // last 64 reach CRATE.
        assertEquals(128, stored(w, CRATE_B, Items.STONE));
        assertEquals(64, stored(w, CRATE, Items.STONE));
        // Taking a stack draws from CRATE_B and leaves CRATE untouched.
        click(w, 0, 0, PICK);
        assertEquals(64, stored(w, CRATE_B, Items.STONE));
        assertEquals(64, stored(w, CRATE, Items.STONE));
    }

    @Test
    void depositMatchingTakesStoredTypesAndDumpKeepsProtectedItems() {
        TestWorld w = network(1, "storage_cell_1");
        // Depositing three stone first makes stone a stored type, which Deposit Matching keys on.
        give(w, 1, new ItemStack(Items.STONE, 3));
        click(w, w.inventorySlot(1), 0, PICK);
        click(w, 0, 0, PICK);
        give(w, 0, new ItemStack(Items.DIRT, 2));   // the held item
        give(w, 1, new ItemStack(Items.STONE, 10));
        give(w, 2, new ItemStack(Items.SAND, 5));
        // These are the network items that the dump must leave in the inventory.
        String[] kept = {"storage_cell_1", "storage_crate", "compactor", "wrench", "storage_remote", "process_pattern"};
        for (int i = 0; i < kept.length; i++) give(w, 3 + i, new ItemStack(TestWorld.item(kept[i])));
        // A blank pattern in slot 20 is not kept back, unlike the encoded process pattern.
        give(w, 20, new ItemStack(TestWorld.item("blank_pattern")));
        click(w, DEPOSIT, 0, PICK);
        // Deposit Matching moves only the ten stone onto the three stored, and skips sand, which
        // is not yet a stored type.
        assertEquals(13, stored(w, CRATE, Items.STONE));
        assertEquals(5, count(w, Items.SAND));
        click(w, DUMP, 0, PICK);
        assertEquals(5, stored(w, CRATE, Items.SAND));
        assertEquals(1, stored(w, CRATE, TestWorld.item("blank_pattern")));
        // The held item in slot 0 stays even through a dump.
        assertEquals(2, count(w, Items.DIRT));
        for (String name : kept) assertEquals(1, count(w, TestWorld.item(name)), name);
    }

    @Test
    void terminalPagesTwentyEntriesAndSortsByCountOrName() {
        // Three tier 1 cells give thirty type slots, room for all twenty-one types.
        TestWorld w = network(1, "storage_cell_1", "storage_cell_1", "storage_cell_1");
        // Counts run 1 to 21 in TYPES order, so sorted by count Blaze Rod with 21 leads and Dirt
        // with 1 comes last.
        for (int i = 0; i < TYPES.length; i++) give(w, i + 1, new ItemStack(TYPES[i], i + 1));
        click(w, DUMP, 0, PICK);
        // Slot 14 shows the page indicator; 21 entries at twenty per page span two pages.
        assertEquals("Page 1 / 2", name(w, 14));
        assertTrue(name(w, 0).startsWith("Blaze Rod"), name(w, 0));
        // Slot 23 turns to the next page.
        click(w, 23, 0, PICK);
        assertEquals("Page 2 / 2", name(w, 14));
        assertTrue(name(w, 0).startsWith("Dirt"), name(w, 0));
        // Page 2 holds only the 21st entry, so slot 1 is empty.
        assertTrue(w.player.containerMenu.getSlot(1).getItem().isEmpty());
        click(w, 5, 0, PICK);
        // Slot 32 toggles the sort mode, and its name shows the current mode.
        click(w, 32, 0, PICK);
        assertEquals("Sort: By Name", name(w, 32));
        // Alphabetically, Arrow and Beef come first among the 21 names.
        assertTrue(name(w, 0).startsWith("Arrow"), name(w, 0));
        assertTrue(name(w, 1).startsWith("Beef"), name(w, 1));
        // Destroying the terminal closes its open screen after a tick.
        w.player.connection.handleDestroyBlock(TERMINAL);
        w.tick(1);
        assertSame(w.player.inventoryMenu, w.player.containerMenu);
    }

    /** Crate(s) with the given cells beside a terminal whose screen is left open. */
    private static TestWorld network(int crates, String... cells) {
        TestWorld w = TestWorld.create();
        w.place(TestWorld.item("storage_terminal"), TERMINAL);
        // With more than one crate both positions get a crate; otherwise only CRATE does.
        for (BlockPos pos : crates > 1 ? List.of(CRATE, CRATE_B) : List.of(CRATE)) {
            w.place(TestWorld.item("storage_crate"), pos);
            open(w, pos);
            for (String cell : cells) {
                // Each listed cell is shift-clicked from inventory slot 9 into the crate that is
                // open at that moment.
                give(w, 9, new ItemStack(TestWorld.item(cell)));
                click(w, w.inventorySlot(9), 0, SHIFT);
            }
        }
        open(w, TERMINAL);
        return w;
    }

    private static void partitionFirstCell(TestWorld w) {
        // Throwing on crate slot 0 toggles the first cell's partition, either setting it to the
        // stored types or clearing it; the terminal is reopened afterwards.
        open(w, CRATE);
        click(w, 0, 0, Q);
        open(w, TERMINAL);
    }

    private static void open(TestWorld w, BlockPos pos) {
        // Closes the current screen before using the block, so each use opens a fresh screen.
        w.player.connection.handleContainerClose();
        w.use(pos);
    }

    /** A click, then a server tick (the terminal redraws at most once a tick). */
    private static void click(TestWorld w, int slot, int button, ContainerInput input) {
        w.click(slot, button, input);
        w.tick(1);
    }

    private static Object gui(TestWorld w) {
        // Returns the sgui GUI behind the open menu, or null when that menu isn't a virtual sgui
        // handler.
        return w.player.containerMenu instanceof VirtualScreenHandler h ? h.getGui() : null;
    }

    private static StorageCrateBlockEntity crate(TestWorld w, BlockPos pos) {
        return (StorageCrateBlockEntity) w.level.getBlockEntity(pos);
    }

    private static long stored(TestWorld w, BlockPos pos, Item item) {
        // Reads the count straight from the crate's block entity, bypassing the terminal screen.
        return crate(w, pos).countOf(v(item));
    }

    private static StoredVariant v(Item item) {
        return StoredVariant.of(new ItemStack(item));
    }

    private static void give(TestWorld w, int slot, ItemStack stack) {
        w.player.getInventory().setItem(slot, stack);
    }

    private static int count(TestWorld w, Item item) {
        // Sums matching stacks over the player's non-equipment slots, so equipped items aren't
        // counted.
        return w.player.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private static ItemStack carried(TestWorld w) {
        return w.player.containerMenu.getCarried();
    }

    private static String name(TestWorld w, int slot) {
        return w.player.containerMenu.getSlot(slot).getItem().getHoverName().getString();
    }

    private static List<String> lore(TestWorld w, int slot) {
        // Returns the slot item's first five lore lines as plain strings.
        return w.player.containerMenu.getSlot(slot).getItem().get(DataComponents.LORE).lines().stream()
                .map(Component::getString).limit(5).toList();
    }
}
