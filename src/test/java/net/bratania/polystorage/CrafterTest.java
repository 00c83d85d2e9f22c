/*
 * Drives autocrafting end to end through machine-backed process patterns. A crafter beside a
 * furnace, smoker or brewing stand holds a pattern encoded in its screen. A terminal request
 * pushes the inputs and fuel into the machine, and an importer under the machine pulls the product
 * back into storage. machineNetwork builds that layout in a fixed order: importer, machine, then
 * crafter, then the encoded pattern, then the stock dumped through the terminal. Other tests check
 * that the crafter screen tracks its machine live, and check the ProcessPattern arithmetic for
 * fuel and blaze powder.
 */
package net.bratania.polystorage;

import static net.bratania.polystorage.AssemblerTest.count;
import static net.bratania.polystorage.AssemblerTest.text;
import static net.bratania.polystorage.AssemblerTest.v;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.bratania.polystorage.block.entity.CrafterBlockEntity;
import net.bratania.polystorage.storage.MachineKind;
import net.bratania.polystorage.storage.ProcessPattern;
import net.bratania.polystorage.storage.StorageNetwork;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import org.junit.jupiter.api.Test;

class CrafterTest {
    /**
     * The machine sits directly on top of the importer, and the crafter is its neighbour one block
     * lower in x at the machine's height.
     */
    static final BlockPos IMPORTER = new BlockPos(2, 1, 0), MACHINE = new BlockPos(2, 2, 0), CRAFTER = new BlockPos(1, 2, 0);
    static final StoredVariant RAW_IRON = v(Items.RAW_IRON), COAL = v(Items.COAL), INGOT = v(Items.IRON_INGOT);

    @Test
    void furnaceRequestPushesRawIronAndCoalAndBringsTheIngotsBack() {
        TestWorld w = furnaceNetwork(true);
        // The pattern in the crafter's first pattern slot lists, in its tooltip, the machine, the
        // input, the fuel and the yield per input.
        assertEquals(List.of("Process Pattern", "Machine: Furnace", "Input: Raw Iron", "Fuel: Coal", "Makes: Iron Ingot ×1"),
                crafter(w).patterns().getItem(0).getTooltipLines(Item.TooltipContext.EMPTY, w.player, TooltipFlag.NORMAL)
                        .stream().map(Component::getString).toList());
        w.use(AssemblerTest.TERMINAL);
        AssemblerTest.request(w, 2, "8");
        assertTrue(text(w, 2).contains("Craft 8 × Iron Ingot  (~3s + machine time)"), text(w, 2));
        w.click(2, 0, ContainerInput.PICKUP);
        assertEquals("Crafting 8 × Iron Ingot…", w.lastMessage());
        // After 54 ticks the 8 raw iron and the coal have both left storage, so the push into the
        // furnace happens within that countdown.
        w.tick(54);
        assertEquals(0, count(w, RAW_IRON));
        assertEquals(0, count(w, COAL));
        // 1600 ticks are eight 200-tick smelts; the extra 20 give the importer time to bring the
        // last ingot back.
        w.tick(1600 + 20);
        assertEquals("Crafted 8 × Iron Ingot", w.lastMessage());
        assertEquals(8, count(w, INGOT));
    }

    @Test
    void smokerRequestGetsTheFuelItsHalfBurnTimeNeeds() {
        TestWorld w = machineNetwork(Items.SMOKER, new ItemStack(Items.BEEF), new ItemStack(Items.COAL), true,
                new ItemStack(Items.BEEF, 16), new ItemStack(Items.COAL, 4));
        w.use(AssemblerTest.TERMINAL);
        AssemblerTest.request(w, 2, "16"); // one coal cooks 8 in a smoker
        assertTrue(text(w, 2).contains("Craft 16 × Cooked Beef"), text(w, 2));
        w.click(2, 0, ContainerInput.PICKUP);
        w.tick(54 + 16 * 100 + 100); // countdown, sixteen 100-tick smokes, import
        assertEquals("Crafted 16 × Cooked Beef", w.lastMessage());
        assertEquals(16, count(w, v(Items.COOKED_BEEF)));
        // Sixteen smokes burn two of the four coal, so two stay in storage.
        assertEquals(2, count(w, COAL));
    }

    @Test
    void brewingRequestFeedsPowderWartAndBottlesAndImportsTheFilteredPotions() {
        ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        ItemStack awkward = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
        // Three water bottles, one nether wart and one blaze powder are exactly one brew's worth,
        // because the stand works three bottles at once.
        TestWorld w = machineNetwork(Items.BREWING_STAND, water, new ItemStack(Items.NETHER_WART), true,
                water.copy(), water.copy(), water.copy(), new ItemStack(Items.NETHER_WART), new ItemStack(Items.BLAZE_POWDER));
        w.use(IMPORTER);
        // Slot 4 of the importer screen is a filter ghost set to the awkward potion.
        ghost(w, 4, awkward); // the importer takes only the finished potion, not the bottles mid-brew
        w.use(AssemblerTest.TERMINAL);
        AssemblerTest.request(w, 4, "3"); // the stand-in names every potion "Potion"
        w.click(2, 0, ContainerInput.PICKUP);
        assertEquals("Crafting 3 × Potion…", w.lastMessage());
        // 400 ticks is the brewing stand's brew time; the final 10 leave room for the import.
        w.tick(24 + 1 + 400 + 10);
        assertEquals("Crafted 3 × Potion", w.lastMessage());
        assertEquals(3, count(w, StoredVariant.of(awkward)));
        // Every bottle, the wart and the powder were used up, so only the three awkward potions
        // remain.
        assertEquals(0, count(w, StoredVariant.of(water)) + count(w, ProcessPattern.BLAZE_POWDER) + count(w, v(Items.NETHER_WART)));
    }

    @Test
    void crafterScreenFollowsItsMachineAndEncodesOnlyWithABlank() {
        TestWorld w = AssemblerTest.network(0);
        sneakPlace(w, TestWorld.item("crafter"), CRAFTER);
        w.use(CRAFTER);
        // Slot 26 reports the attached machine; with no machine placed yet, it reads Not attached.
        assertEquals("Not attached", firstLine(text(w, 26)));
        sneakPlace(w, Items.FURNACE, MACHINE);
        w.tick(10); // the open screen follows the machine
        assertEquals("Attached: Furnace", firstLine(text(w, 26)));
        ghost(w, 18, new ItemStack(Items.RAW_IRON));
        ghost(w, 20, new ItemStack(Items.DIRT));
        // Slot 22 previews the result from the input ghost in slot 18 and the fuel ghost in slot
        // 20; dirt as fuel gives no recipe.
        assertEquals("No recipe", firstLine(text(w, 22)));
        ghost(w, 20, ItemStack.EMPTY); // a click on a set ghost clears it
        ghost(w, 20, new ItemStack(Items.COAL));
        assertEquals("Iron Ingot ×1", firstLine(text(w, 22)));
        w.click(24, 0, ContainerInput.PICKUP);
        // Slot 24 encodes, but with no blank pattern in the inventory it only sends this message.
        assertEquals("Need a Blank Pattern", w.lastMessage());
        // Replacing the furnace in place with a brewing stand makes the same ghosts invalid, so
        // the preview drops back to No recipe.
        w.level.setBlock(MACHINE, Blocks.BREWING_STAND.defaultBlockState(), Block.UPDATE_ALL);
        w.tick(10);
        assertEquals("Attached: Brewing Stand", firstLine(text(w, 26)));
        assertEquals("No recipe", firstLine(text(w, 22)));
    }

    @Test
    void patternsDeriveForEachMachineAndCountFuelAndPowder() {
        TestWorld w = TestWorld.create();
        ProcessPattern furnace = encode(w, MachineKind.FURNACE, Items.RAW_IRON, Items.COAL).orElseThrow();
        // The fields in order are machine, input, fuel, result, result count, the fuel's 1600 burn
        // ticks and the furnace's 200 cook ticks.
        assertEquals(new ProcessPattern(MachineKind.FURNACE, RAW_IRON, COAL, INGOT, 1, 1600, 200), furnace);
        // The blast furnace halves the cook time to 100 ticks.
        assertEquals(100, encode(w, MachineKind.BLAST_FURNACE, Items.RAW_IRON, Items.COAL).orElseThrow().cookTicks());
        assertEquals(v(Items.COOKED_BEEF), encode(w, MachineKind.SMOKER, Items.BEEF, Items.LAVA_BUCKET).orElseThrow().result());
        // Raw iron can't be smoked, and on the next line dirt isn't fuel, so encode yields empty
        // for both.
        assertEquals(Optional.empty(), encode(w, MachineKind.SMOKER, Items.RAW_IRON, Items.COAL));
        assertEquals(Optional.empty(), encode(w, MachineKind.FURNACE, Items.RAW_IRON, Items.DIRT));
        // A pattern with null fuel fails validation even though its other fields match the furnace
        // pattern.
        assertEquals(Optional.empty(), ProcessPattern.validate(new ProcessPattern(MachineKind.FURNACE, RAW_IRON, null, INGOT, 1, 1600, 200), w.level));
        StoredVariant water = StoredVariant.of(PotionContents.createItemStack(Items.POTION, Potions.WATER));
        ProcessPattern brew = ProcessPattern.encode(MachineKind.BREWING_STAND, water.toStack(1), new ItemStack(Items.NETHER_WART), w.level).orElseThrow();
        assertEquals(StoredVariant.of(PotionContents.createItemStack(Items.POTION, Potions.AWKWARD)), brew.result());
        // One brew fills three bottles, so the result count is 3.
        assertEquals(3, brew.resultCount());
        // A glass bottle isn't a brewing input, so no pattern comes out.
        assertEquals(Optional.empty(), encode(w, MachineKind.BREWING_STAND, Items.GLASS_BOTTLE, Items.NETHER_WART));
        // One coal (1600 ticks) covers eight 200-tick smelts.
        assertEquals(Map.of(RAW_IRON, 8L, COAL, 1L), furnace.ingredientsFor(8));
        // Nine smelts take 9 × 200 = 1800 ticks, more than one coal's 1600, so the fuel rounds up
        // to two.
        assertEquals(Map.of(RAW_IRON, 9L, COAL, 2L), furnace.ingredientsFor(9));
        // This is the inverse case: one coal covers 1600 / 200 = 8 inputs.
        assertEquals(8, furnace.inputsCoveredBy(1));
        // Brewing: three bottles and one ingredient a brew, one blaze powder per twenty brews.
        assertEquals(Map.of(water, 63L, v(Items.NETHER_WART), 21L, ProcessPattern.BLAZE_POWDER, 2L), brew.ingredientsFor(21));
        // Twenty brews fit one powder exactly, so the count only rises past each multiple of
        // twenty.
        assertEquals(1, brew.brewPowderNeeded(20));
    }

    /**
     * Builds the furnace layout stocked for exactly one 8-smelt batch, eight raw iron and one
     * coal; the flag chooses whether an importer sits under the furnace.
     */
    static TestWorld furnaceNetwork(boolean importer) {
        return machineNetwork(Items.FURNACE, new ItemStack(Items.RAW_IRON), new ItemStack(Items.COAL), importer,
                new ItemStack(Items.RAW_IRON, 8), new ItemStack(Items.COAL));
    }

    /** The sticks network plus a machine on an importer (or on stone), a crafter beside it holding the pattern encoded
     *  from {@code input} and {@code fuel} in its screen, and {@code stored} dumped into the network. */
    static TestWorld machineNetwork(Item machine, ItemStack input, ItemStack fuel, boolean importer, ItemStack... stored) {
        TestWorld w = AssemblerTest.network(0);
        // The importer goes in first, at the block under MACHINE.
        if (importer) w.place(TestWorld.item("storage_interface"), IMPORTER);
        sneakPlace(w, machine, MACHINE);
        sneakPlace(w, TestWorld.item("crafter"), CRAFTER);
        w.use(CRAFTER);
        ghost(w, 18, input);
        ghost(w, 20, fuel);
        // The Encode button consumes a blank pattern from hotbar slot 1; the assert below checks
        // that it is gone.
        w.player.getInventory().setItem(1, new ItemStack(TestWorld.item("blank_pattern")));
        w.click(24, 0, ContainerInput.PICKUP); // Encode: the pattern comes on the cursor
        assertTrue(w.player.getInventory().getItem(1).isEmpty());
        w.click(0, 0, ContainerInput.PICKUP); // into the first pattern slot
        // The crafter screen is closed before the terminal is opened.
        w.player.connection.handleContainerClose();
        // Slot 1 is free again after encoding, so the stock fills slots 1 onward.
        for (int i = 0; i < stored.length; i++) w.player.getInventory().setItem(1 + i, stored[i]);
        w.use(AssemblerTest.TERMINAL);
        // Dump moves the whole stock into the network, where the request draws on it.
        w.click(43, 0, ContainerInput.PICKUP); // Dump Inventory
        w.player.connection.handleContainerClose();
        return w;
    }

    static CrafterBlockEntity crafter(TestWorld w) {
        return (CrafterBlockEntity) w.level.getBlockEntity(CRAFTER);
    }

    /**
     * Sets the clicked ghost slot from a cursor stack, then empties the cursor so the stack isn't
     * left held; clicking with an empty cursor clears a set ghost.
     */
    static void ghost(TestWorld w, int slot, ItemStack cursor) {
        w.player.containerMenu.setCarried(cursor);
        w.click(slot, 0, ContainerInput.PICKUP);
        w.player.containerMenu.setCarried(ItemStack.EMPTY);
    }

    static void sneakPlace(TestWorld w, Item item, BlockPos pos) {
        // Holding sneak makes the right-click place the item instead of using the block it aims
        // at; sneak is cleared right after, so later use calls act normally.
        w.player.setShiftKeyDown(true);
        w.place(item, pos);
        w.player.setShiftKeyDown(false);
    }

    static String firstLine(String text) {
        // Returns the empty string when the text has no lines.
        return text.lines().findFirst().orElse("");
    }

    static Optional<ProcessPattern> encode(TestWorld w, MachineKind machine, Item input, Item fuel) {
        // Wraps input and fuel as one-item stacks for ProcessPattern.encode against the test
        // level.
        return ProcessPattern.encode(machine, new ItemStack(input), new ItemStack(fuel), w.level);
    }
}
