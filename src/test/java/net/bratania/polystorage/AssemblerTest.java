/*
 * Tests the assembler workflow in a simulated world: a requested craft runs its planned steps over
 * time; missing materials, an over-large amount and a full queue are refused; keep-stocked rules
 * top up stock while idle; and the crafting planner and single craft steps behave as expected.
 * Most tests start from network(logs). It places the terminal, crate and assembler, gives the
 * crate a storage cell, loads the planks and sticks patterns into the assembler, and can dump logs
 * into storage. The tests then click screen slots and read their text and stored counts through
 * the helpers at the end.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bratania.polystorage.block.entity.AssemblerBlockEntity;
import net.bratania.polystorage.item.CraftingPatternItem;
import net.bratania.polystorage.storage.CraftingPattern;
import net.bratania.polystorage.storage.CraftingPlanner;
import net.bratania.polystorage.storage.NetworkPattern;
import net.bratania.polystorage.storage.StockRule;
import net.bratania.polystorage.storage.StorageNetwork;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import org.junit.jupiter.api.Test;

class AssemblerTest {
    /**
     * All three blocks sit in one row along x, with the crate east of the terminal and the
     * assembler west of it; stored counts are read from the network found from the crate.
     */
    static final BlockPos TERMINAL = new BlockPos(0, 1, 0), CRATE = new BlockPos(1, 1, 0), ASSEMBLER = new BlockPos(-1, 1, 0);
    static final StoredVariant LOG = v(Items.OAK_LOG), PLANKS = v(Items.OAK_PLANKS), STICK = v(Items.STICK);
    /**
     * One log gives four planks; two planks in grid cells 0 and 3, with the two nulls as empty
     * cells, give four sticks.
     */
    static final CraftingPattern PLANKS_PATTERN = pattern(PLANKS, 4, LOG), STICK_PATTERN = pattern(STICK, 4, PLANKS, null, null, PLANKS);

    @Test
    void requestedSticksAreCraftedFromLogsThroughPlanks() {
        // With two logs stored, 8 sticks need two sticks steps of 4, which need 4 planks, which
        // one planks step makes from one log, leaving 1 log and no planks at the end.
        TestWorld w = network(2);
        w.use(TERMINAL);
        assertTrue(text(w, 2).startsWith("Stick"), text(w, 2)); // craftable, count 0, after logs and planks
        // The first click opens the amount screen for the entry, the rename packet types the
        // amount into it, and the second click starts the craft.
        w.click(2, 0, ContainerInput.PICKUP);
        w.player.connection.handleRenameItem("8");
        assertTrue(text(w, 2).contains("Craft 8 × Stick  (~2s)"), text(w, 2));
        w.click(2, 0, ContainerInput.PICKUP);
        assertEquals("Crafting 8 × Stick…", w.lastMessage());
        // The sticks are not in storage after 32 ticks but are there within 3 more, so the job
        // takes between 33 and 35 ticks.
        w.tick(32);
        assertEquals(0, count(w, STICK));
        w.tick(3);
        assertEquals("Crafted 8 × Stick", w.lastMessage());
        assertEquals(8, count(w, STICK));
        assertEquals(1, count(w, LOG));
        assertEquals(0, count(w, PLANKS));
    }

    @Test
    void missingMaterialsAndAFullQueueAreRefusedAndJobRowsCancel() {
        // Only one log is stored. A non-numeric amount such as "abc" leaves the screen at 1 stick.
        // For 20 sticks the planner needs five sticks steps, ten planks, three planks steps and so
        // three logs, so 2 logs are missing.
        TestWorld w = network(1);
        w.use(TERMINAL);
        request(w, 2, "abc");
        assertTrue(text(w, 2).contains("Craft 1 × Stick"), text(w, 2));
        w.player.connection.handleRenameItem("20");
        assertEquals("Craft\nMissing:\nOak Log ×2", text(w, 2));
        w.click(2, 0, ContainerInput.PICKUP);
        assertEquals("Can't craft Stick - missing: Oak Log ×2", w.lastMessage());
        // Each request of 4 sticks needs one sticks step, two planks and one log, which the single
        // stored log covers on its own; the sixth request is turned away because the queue is
        // full, while the one before it was still queued.
        for (int i = 0; i < 6; i++) {
            request(w, 2, "4");
            w.click(2, 0, ContainerInput.PICKUP);
        }
        assertEquals("Assembler queue full - wait for a craft to finish", w.lastMessage());
        assertEquals("Queued 4 × Stick…", w.player.chatLog().get(w.player.chatLog().size() - 2).getString());
        // The assembler screen shows the first queued job in slot 18; after the clicks on slots 19
        // and 18 that job is canceled and three jobs remain.
        w.use(ASSEMBLER);
        assertTrue(text(w, 18).startsWith("Starting: 4 × Stick"), text(w, 18));
        w.click(19, 0, ContainerInput.PICKUP);
        w.click(18, 0, ContainerInput.PICKUP);
        assertEquals("Craft canceled", w.lastMessage());
        assertEquals(3, assembler(w).jobCount());
        assertEquals("Idle", text(w, 21));
    }

    @Test
    void keepStockedRuleTopsUpWhileIdleAndItsRowRemovesIt() {
        // Four logs are stored. The normalize check at the end keeps the first of two stick rules,
        // caps its 5,000,000 to 999,999, drops the null entry, the blank target and the zero
        // amount, and stops at the limit of 2, so the planks rule of 9 is left out.
        TestWorld w = network(4);
        w.use(TERMINAL);
        request(w, 2, "5000000");
        assertTrue(text(w, 2).contains("Too large"), text(w, 2));
        w.click(1, 0, ContainerInput.PICKUP);
        // An amount above the limit still makes a rule, capped at 999,999.
        assertEquals("Keeping 999999 × Stick stocked", w.lastMessage());
        request(w, 2, "16");
        w.click(1, 0, ContainerInput.PICKUP);
        // The second rule for sticks replaces the first, so only one rule remains.
        assertEquals(List.of(new StockRule(STICK, 16)), assembler(w).rules());
        w.use(ASSEMBLER);
        assertEquals("Keep 16 × Stick", text(w, 9).lines().findFirst().orElseThrow());
        // Four logs cover the 16 sticks: four sticks steps, eight planks, two planks steps. The
        // count is still 16 after 200 more ticks, so topping up stops at the target.
        w.tick(150);
        assertEquals(16, count(w, STICK));
        w.tick(200);
        assertEquals(16, count(w, STICK));
        // Clicking the rule's row in the assembler screen deletes the rule.
        w.click(9, 0, ContainerInput.PICKUP);
        assertEquals(List.of(), assembler(w).rules());
        // Normalising saved rules: blank, zero and duplicate targets go, amounts are capped, the list is bounded.
        assertEquals(List.of(new StockRule(STICK, 999_999), new StockRule(LOG, 3)), StockRule.normalize(Arrays.asList(
                null, new StockRule(null, 5), new StockRule(PLANKS, 0), new StockRule(STICK, 5_000_000),
                new StockRule(STICK, 7), new StockRule(LOG, 3), new StockRule(PLANKS, 9)), 2));
    }

    @Test
    void plannerUsesStockAndSurplusAndNamesWhatIsMissing() {
        // A HashMap and not Map.of, because the chest and log patterns are added to it later.
        Map<StoredVariant, NetworkPattern> byOutput = new HashMap<>(Map.of(PLANKS, PLANKS_PATTERN, STICK, STICK_PATTERN));
        // The target is crafted in full even when it is stocked; ingredients come from stock first.
        var plan = CraftingPlanner.plan(Map.of(STICK, 10L, PLANKS, 2L), byOutput, STICK, 4);
        // The two stocked planks exactly cover one sticks step, so no planks step is planned and
        // the target step is index 0.
        assertEquals(List.of(new CraftingPlanner.Step(STICK_PATTERN, 1)), plan.steps());
        assertEquals(0, plan.targetStepIndex());
        // Surplus planks from the chest's own planks step feed the sticks step.
        StoredVariant chest = v(Items.CHEST);
        CraftingPattern chestPattern = pattern(chest, 1, PLANKS, STICK);
        byOutput.put(chest, chestPattern);
        // From one log, the planks step gives 4 planks, the sticks step takes 2 of them and gives
        // 4 sticks, and the chest step takes 1 plank and 1 stick. The steps come in dependency
        // order with the target last, at index 2.
        plan = CraftingPlanner.plan(Map.of(LOG, 1L), byOutput, chest, 1);
        assertTrue(plan.feasible());
        assertEquals(List.of(new CraftingPlanner.Step(PLANKS_PATTERN, 1), new CraftingPlanner.Step(STICK_PATTERN, 1),
                new CraftingPlanner.Step(chestPattern, 1)), plan.steps());
        assertEquals(2, plan.targetStepIndex());
        // 40 sticks need ten sticks steps, 20 planks, five planks steps and so 5 logs; with 1
        // stored, 4 logs are missing.
        plan = CraftingPlanner.plan(Map.of(LOG, 1L), byOutput, STICK, 40);
        assertFalse(plan.feasible());
        assertEquals(Map.of(LOG, 4L), plan.missing());
        // 999,999 sticks with nothing stored is refused as too large, and a too-large plan is not
        // feasible.
        plan = CraftingPlanner.plan(Map.of(), byOutput, STICK, 999_999);
        assertTrue(plan.tooLarge());
        assertFalse(plan.feasible());
        // A cycle names the looping item as missing instead of recursing forever.
        byOutput.put(LOG, pattern(LOG, 1, PLANKS, PLANKS, PLANKS, PLANKS, PLANKS));
        // 4 sticks need 2 planks, the planks need 1 log, and the log would need 5 planks again;
        // the planner stops at that loop and reports the 5 planks as missing.
        plan = CraftingPlanner.plan(Map.of(), byOutput, STICK, 4);
        assertEquals(Map.of(PLANKS, 5L), plan.missing());
    }

    @Test
    void craftStepPutsTakenInputsBackWhenOneIsMissing() {
        // No logs, so the network holds only what this test inserts. With one plank the sticks
        // step returns -1 and the plank it took is put back; with two it returns 4, the sticks
        // made, and both planks are used up.
        TestWorld w = network(0);
        var nodes = StorageNetwork.findNodesFrom(w.level, CRATE);
        StorageNetwork.insert(nodes, new ItemStack(Items.OAK_PLANKS));
        assertEquals(-1, CraftingPlanner.craftOneStep(nodes, STICK_PATTERN, w.level, stack -> {}));
        assertEquals(1, count(w, PLANKS));
        StorageNetwork.insert(nodes, new ItemStack(Items.OAK_PLANKS));
        assertEquals(4, CraftingPlanner.craftOneStep(nodes, STICK_PATTERN, w.level, stack -> {}));
        assertEquals(0, count(w, PLANKS));
        assertEquals(4, count(w, STICK));
    }

    /** Terminal, crate with a cell and an assembler holding the planks and sticks patterns; {@code logs} logs stored. */
    static TestWorld network(int logs) {
        TestWorld w = TestWorld.create();
        w.place(TestWorld.item("storage_terminal"), TERMINAL);
        w.place(TestWorld.item("storage_crate"), CRATE);
        w.place(TestWorld.item("assembler"), ASSEMBLER);
        // The crate gets its cell through its own screen before anything is dumped into storage.
        w.use(CRATE);
        shiftIn(w, new ItemStack(TestWorld.item("storage_cell_1")));
        // The patterns go in through the assembler screen, which is closed before the terminal is
        // opened.
        w.use(ASSEMBLER);
        shiftIn(w, CraftingPatternItem.encoded(PLANKS_PATTERN));
        shiftIn(w, CraftingPatternItem.encoded(STICK_PATTERN));
        w.player.connection.handleContainerClose();
        if (logs > 0) {
            // The logs go into player slot 1 and reach storage through the terminal's dump button.
            w.player.getInventory().setItem(1, new ItemStack(Items.OAK_LOG, logs));
            w.use(TERMINAL);
            w.click(43, 0, ContainerInput.PICKUP); // Dump Inventory
            w.player.connection.handleContainerClose();
        }
        return w;
    }

    /**
     * Overwrites player slot 1, then quick-moves that stack into whichever screen is open.
     */
    static void shiftIn(TestWorld w, ItemStack stack) {
        w.player.getInventory().setItem(1, stack);
        w.click(w.inventorySlot(1), 0, ContainerInput.QUICK_MOVE);
    }

    /** Clicks a craftable terminal entry and types the amount into the craft amount screen. */
    static void request(TestWorld w, int entrySlot, String amount) {
        w.click(entrySlot, 0, ContainerInput.PICKUP);
        w.player.connection.handleRenameItem(amount);
    }

    /**
     * Joins the slot item's hover name and each lore line with newlines, e.g.
     * "Craft\nMissing:\nOak Log ×2"; an item without lore gives just its name.
     */
    static String text(TestWorld w, int slot) {
        ItemStack stack = w.player.containerMenu.getSlot(slot).getItem();
        StringBuilder out = new StringBuilder(stack.getHoverName().getString());
        for (Component line : stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) out.append('\n').append(line.getString());
        return out.toString();
    }

    /**
     * Finds the nodes from the crate on every call, so the count reflects the network as it is at
     * that moment.
     */
    static long count(TestWorld w, StoredVariant variant) {
        return StorageNetwork.count(StorageNetwork.findNodesFrom(w.level, CRATE), variant);
    }

    static AssemblerBlockEntity assembler(TestWorld w) {
        return (AssemblerBlockEntity) w.level.getBlockEntity(ASSEMBLER);
    }

    /**
     * Builds the variant from a stack, the same way stacks are turned into variants elsewhere.
     */
    static StoredVariant v(Item item) {
        return StoredVariant.of(new ItemStack(item));
    }

    /**
     * Arrays.asList keeps null grid cells, which List.of would reject; cells keep the order given.
     */
    static CraftingPattern pattern(StoredVariant result, int count, StoredVariant... grid) {
        return new CraftingPattern(Arrays.asList(grid), result, count);
    }
}
