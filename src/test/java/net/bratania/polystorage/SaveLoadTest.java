/*
 * Verifies that the mod's block entities, items and saved data survive a full server save and a
 * reload from the saved tag. Each test builds a row of the mod's blocks with build, gives them
 * state, calls saveEverything and starts a new MinecraftServer from getWorldSave. The round-trip
 * test compares network contents, item components and a second save. The other tests first edit
 * compounds found by beTag with out-of-range, duplicate or unreadable values, then check that
 * loading clamps or drops them and keeps the rest; job and nbt build the replacement tags.
 */
package net.bratania.polystorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.bratania.polystorage.block.entity.*;
import net.bratania.polystorage.item.*;
import net.bratania.polystorage.storage.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

class SaveLoadTest {
    /**
     * Positions run along x in the same order build() places its blocks, so each constant names
     * the block standing there.
     */
    private static final BlockPos TERMINAL = new BlockPos(0, 1, 0), CRATE = new BlockPos(1, 1, 0), CABLE = new BlockPos(2, 1, 0),
            INTERFACE = new BlockPos(3, 1, 0), ASSEMBLER = new BlockPos(4, 1, 0), CRAFTER = new BlockPos(5, 1, 0),
            MONITOR = new BlockPos(6, 1, 0), COMPACTOR = new BlockPos(7, 1, 0);
    private static final StoredVariant COBBLE = StoredVariant.of(new ItemStack(Items.COBBLESTONE)),
            DIRT = StoredVariant.of(new ItemStack(Items.DIRT)), LOG = StoredVariant.of(new ItemStack(Items.OAK_LOG)),
            PLANKS = StoredVariant.of(new ItemStack(Items.OAK_PLANKS)), INGOT = StoredVariant.of(new ItemStack(Items.IRON_INGOT)),
            BLOCK = StoredVariant.of(new ItemStack(Items.IRON_BLOCK));

    @Test
    void wholeNetworkSurvivesSaveAndLoad() {
        TestWorld world = build();
        ServerLevel level = world.level;
        UUID player = world.player.getUUID();
        ItemStack cell = new ItemStack(ModItems.STORAGE_CELLS.getFirst());
        // The cell is partitioned to cobblestone and oak log; its 100 + 10 = 110 stored items are
        // checked after reload.
        StorageCellItem.setPartition(cell, List.of(COBBLE, LOG));
        StorageCellItem.insert(cell, new ItemStack(Items.COBBLESTONE, 100), true);
        StorageCellItem.insert(cell, new ItemStack(Items.OAK_LOG, 10), true);
        StorageCrateBlockEntity crate = be(level, CRATE);
        // A copy goes into the crate because the original stack later goes into inventory slot 5,
        // so the crate's cell and the inventory cell are saved separately.
        crate.cells().setItem(2, cell.copy());
        crate.setPriority(3);
        crate.setCustomName(Component.literal("Ores"));
        StorageInterfaceBlockEntity iface = be(level, INTERFACE);
        iface.setMode(StorageInterfaceBlockEntity.Mode.EXPORT);
        iface.setFilterAt(1, DIRT);
        ItemStack pattern = CraftingPatternItem.encoded(new CraftingPattern(List.of(LOG), PLANKS, 4));
        AssemblerBlockEntity assembler = be(level, ASSEMBLER);
        assembler.patterns().setItem(0, pattern.copy());
        // Two queued jobs and a stock rule give the assembler queue and rule data to save.
        assembler.startJob(player, PLANKS, 8, 100);
        assembler.startJob(player, PLANKS, 4, 40);
        assembler.setRule(PLANKS, 64);
        CrafterBlockEntity crafter = be(level, CRAFTER);
        // Pattern in slot 4 of the crafter, whose MachineKind is FURNACE; build() places a furnace
        // north of the crafter.
        crafter.patterns().setItem(4, ProcessPatternItem.encoded(new ProcessPattern(MachineKind.FURNACE, COBBLE, LOG,
                StoredVariant.of(new ItemStack(Items.STONE)), 1, 300, 200)));
        crafter.setGhostInput(COBBLE);
        crafter.setGhostFuel(LOG);
        ((MonitorBlockEntity) be(level, MONITOR)).bind(COBBLE);
        CompactorBlockEntity compactor = be(level, COMPACTOR);
        // Two bound variants, a card in slot 1, priority -2 and 20 inserted ingots leave the
        // compactor with saved state beyond its defaults.
        compactor.bind(level, INGOT);
        compactor.bind(level, BLOCK);
        compactor.cards().setItem(1, new ItemStack(ModItems.EXPANSION_CARD));
        compactor.setPriority(-2);
        compactor.insert(new ItemStack(Items.IRON_INGOT, 20), false);
        // Wrench-uses the cable so that block's edited state also goes through save and load.
        world.use(CABLE, new ItemStack(ModItems.WRENCH));
        FavoritesState.get(level).toggle(player, COBBLE);
        FavoritesState.get(level).toggle(player, INGOT);
        ItemStack remote = new ItemStack(ModItems.STORAGE_REMOTE);
        world.player.setShiftKeyDown(true);
        // Sneak-use on the terminal binds the remote; setFuel then gives it 12, read back later
        // from the encoded inventory.
        world.use(TERMINAL, remote);
        StorageRemoteItem.setFuel(remote, 12);
        // Slots 5 and 6 are the indexes where the reloaded stack list is read for the cell and the
        // pattern.
        world.player.getInventory().setItem(5, cell);
        world.player.getInventory().setItem(6, pattern);
        // Twenty ticks let the blocks run before the network contents are recorded.
        world.tick(20);

        var before = StorageNetwork.aggregate(StorageNetwork.findNodes(level, TERMINAL));
        // Four distinct entries must be reachable from the terminal, so the later equality
        // compares a populated view.
        assertEquals(4, before.size());
        world.server.saveEverything(false, true, true);
        CompoundTag save = world.server.getWorldSave();
        var ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        // The player inventory is checked apart from the world save: each stack is encoded with
        // OPTIONAL_CODEC, which accepts empty stacks, so list index i stays slot i.
        List<ItemStack> inventory = world.player.getInventory().getNonEquipmentItems();
        ListTag inventoryTag = new ListTag();
        for (ItemStack stack : inventory) inventoryTag.add(ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow());

        // A new server built from the saved tag stands for the reload.
        MinecraftServer server = new MinecraftServer(save);
        ServerLevel loaded = server.overworld();
        server.saveEverything(false, true, true);
        assertEquals(save, server.getWorldSave()); // every block entity saves again exactly what it loaded
        assertEquals(before, StorageNetwork.aggregate(StorageNetwork.findNodes(loaded, TERMINAL)));
        MonitorBlockEntity monitor = be(loaded, MONITOR);
        // Right after load the monitor's cached count is -1; only ticking refreshes it to the
        // cell's 100 cobblestone.
        assertEquals(-1, monitor.cachedCount());
        for (int t = 0; t < 20; t++) server.tickServer(() -> true);
        assertEquals(100, monitor.cachedCount());
        // Pins come back in the order they were toggled.
        assertEquals(List.of(COBBLE, INGOT), FavoritesState.get(loaded).pinsOf(player));
        List<ItemStack> stacks = new ArrayList<>();
        for (Tag tag : inventoryTag) stacks.add(ItemStack.OPTIONAL_CODEC.parse(ops, tag).getOrThrow());
        // stacks.getFirst() is the remote, bound to the terminal in the original level's
        // dimension.
        assertEquals(GlobalPos.of(level.dimension(), TERMINAL), StorageRemoteItem.binding(stacks.getFirst()));
        assertEquals(12, StorageRemoteItem.fuel(stacks.getFirst()));
        assertEquals(110, StorageCellItem.totalStored(stacks.get(5)));
        assertEquals(List.of(COBBLE, LOG), StorageCellItem.partition(stacks.get(5)));
        assertEquals(CraftingPatternItem.patternOf(pattern), CraftingPatternItem.patternOf(stacks.get(6)));
    }

    @Test
    void assemblerLoadDropsARunningJobWithAWarningAndCleansQueueRulesAndPatterns() {
        TestWorld world = build();
        ItemStack cell = new ItemStack(ModItems.STORAGE_CELLS.getFirst());
        // 64 logs give the planks job input to start on.
        StorageCellItem.insert(cell, new ItemStack(Items.OAK_LOG, 64), true);
        ((StorageCrateBlockEntity) be(world.level, CRATE)).cells().setItem(0, cell);
        AssemblerBlockEntity assembler = be(world.level, ASSEMBLER);
        assembler.patterns().setItem(0, CraftingPatternItem.encoded(new CraftingPattern(List.of(LOG), PLANKS, 4)));
        assembler.patterns().setItem(1, new ItemStack(ModItems.BLANK_PATTERN));
        // The job must be running after two ticks, so the save holds an in-progress craft.
        assembler.startJob(world.player.getUUID(), PLANKS, 256, 1);
        world.tick(2);
        assertTrue(assembler.jobsView().getFirst().running());
        world.server.saveEverything(false, true, true);

        CompoundTag save = world.server.getWorldSave();
        // tag is edited in place; the queue and rules written below replace what the assembler
        // saved.
        CompoundTag tag = beTag(save, ASSEMBLER);
        ListTag queue = new ListTag();
        // Bad entries first: an amount of 2,000,000 with an unparsable requester, a blank target
        // and a zero amount, then five log jobs for the real player.
        queue.addAll(List.of(job(PLANKS, 2_000_000, 5000, "not-a-uuid"), job(StoredVariant.blank(), 5, 40, ""), job(PLANKS, 0, 40, "")));
        for (int i = 0; i < 5; i++) queue.add(job(LOG, 1, 40, world.player.getUUID().toString()));
        tag.put("craft_queue", queue);
        tag.put("stock_rules", nbt(StockRule.LIST_CODEC, List.of(new StockRule(PLANKS, 5), new StockRule(PLANKS, 9),
                new StockRule(StoredVariant.blank(), 3), new StockRule(LOG, 5_000_000))));
        // System.err is swapped for a buffer only around the load, so the warning can be searched
        // and later output goes back to the console.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        ServerLevel loaded = new MinecraftServer(save).overworld();
        System.setErr(err);
        assertTrue(log.toString().contains("dropped an in-progress craft on load"), log.toString());
        AssemblerBlockEntity reloaded = be(loaded, ASSEMBLER);
        List<AssemblerBlockEntity.JobView> jobs = reloaded.jobsView();
        // Of the eight queued entries five come back; the first is the planks job with 2,000,000
        // clamped to 999,999 and the last is a log job.
        assertEquals(5, jobs.size());
        assertEquals(new AssemblerBlockEntity.JobView(PLANKS, 999_999, false, false), jobs.getFirst());
        assertEquals(new AssemblerBlockEntity.JobView(LOG, 1, false, false), jobs.getLast());
        // The second PLANKS rule is dropped as a duplicate, the blank rule is dropped and
        // 5,000,000 logs are clamped to 999,999.
        assertEquals(List.of(new StockRule(PLANKS, 5), new StockRule(LOG, 999_999)), reloaded.rules());
        // The blank pattern in slot 1 does not survive the load.
        assertTrue(reloaded.patterns().getItem(1).isEmpty());
    }

    @Test
    void loadClampsPriorityModeFilterPhaseFacesAndDropsStrayItems() {
        TestWorld world = build();
        ((CompactorBlockEntity) be(world.level, COMPACTOR)).bind(world.level, INGOT);
        world.server.saveEverything(false, true, true);
        CompoundTag save = world.server.getWorldSave();
        CompoundTag crate = beTag(save, CRATE);
        // Priority 42 is read back as 9.
        crate.putInt("Priority", 42);
        // Dirt in slot 0 is not a cell and is dropped; the cell in slot 1 is kept.
        crate.put("Items", nbt(ItemStackWithSlot.CODEC.listOf(), List.of(new ItemStackWithSlot(0, new ItemStack(Items.DIRT)),
                new ItemStackWithSlot(1, new ItemStack(ModItems.STORAGE_CELLS.get(1))))));
        // All eight bits set; the value comes back as 63, the low six bits of 0xFF.
        beTag(save, CABLE).putByte("SeveredFaces", (byte) 0xFF);
        CompoundTag iface = beTag(save, INTERFACE);
        // An unknown mode name falls back to IMPORT.
        iface.putString("Mode", "SIDEWAYS");
        // The duplicate DIRT and the blank entry are dropped and the list stops after five, so
        // BLOCK is lost.
        iface.put("ExportFilter", nbt(StoredVariant.CODEC.listOf(), List.of(DIRT, DIRT, StoredVariant.blank(), COBBLE, LOG, PLANKS, INGOT, BLOCK)));
        // A Tick of 13 comes back as 5, which is 13 mod 8.
        iface.putInt("Tick", 13);
        CompoundTag compactor = beTag(save, COMPACTOR);
        // Dirt in slot 0 is dropped; the card in slot 3 is kept.
        compactor.put("Items", nbt(ItemStackWithSlot.CODEC.listOf(), List.of(new ItemStackWithSlot(0, new ItemStack(Items.DIRT)),
                new ItemStackWithSlot(3, new ItemStack(ModItems.EXPANSION_CARD)))));
        // Units set far above what the compactor can hold.
        compactor.getCompound("Pool").orElseThrow().putLong("units", 1_000_000_000L);

        ServerLevel loaded = new MinecraftServer(save).overworld();
        StorageCrateBlockEntity crate2 = be(loaded, CRATE);
        assertEquals(9, crate2.priority());
        assertEquals(List.of(false, true), List.of(CellIO.isCell(crate2.cells().getItem(0)), CellIO.isCell(crate2.cells().getItem(1))));
        assertEquals(63, be(loaded, CABLE).saveWithoutMetadata(loaded.registryAccess()).getIntOr("SeveredFaces", 0));
        StorageInterfaceBlockEntity iface2 = be(loaded, INTERFACE);
        assertEquals(StorageInterfaceBlockEntity.Mode.IMPORT, iface2.mode());
        assertEquals(List.of(DIRT, COBBLE, LOG, PLANKS, INGOT), iface2.exportFilter());
        assertEquals(5, iface2.saveWithoutMetadata(loaded.registryAccess()).getIntOr("Tick", 0));
        CompactorBlockEntity compactor2 = be(loaded, COMPACTOR);
        assertTrue(compactor2.cards().getItem(0).isEmpty());
        // Units are clamped to the capacity for one card, the card placed in slot 3.
        assertEquals(CompactorBlockEntity.capacityWithCards(1), compactor2.units());
    }

    @Test
    void anUnreadablePinOrFavoritesEntryIsDroppedAndTheOthersKept() {
        TestWorld world = TestWorld.create();
        UUID player = world.player.getUUID();
        // Pins are toggled in the order COBBLE, DIRT, INGOT.
        for (StoredVariant pin : List.of(COBBLE, DIRT, INGOT)) FavoritesState.get(world.level).toggle(player, pin);
        world.server.saveEverything(false, true, true);
        CompoundTag save = world.server.getWorldSave();
        // Path to the favorites list in the overworld's saved data, inside the save that is loaded
        // below.
        ListTag entries = save.getCompoundOrEmpty("levels").getCompoundOrEmpty("minecraft:overworld").getCompoundOrEmpty("data")
                .getCompoundOrEmpty("polystorage:polystorage_favorites").getCompoundOrEmpty("data").getListOrEmpty("favorites");
        // The first pin of the first entry, COBBLE, is pointed at an unregistered item id.
        entries.getFirst().asCompound().orElseThrow().getListOrEmpty("pinned").getFirst().asCompound().orElseThrow()
                .putString("id", "minecraft:no_such_item");
        // A second entry, whose player string is not a UUID, is put at the front.
        CompoundTag broken = new CompoundTag();
        broken.putString("player", "nobody");
        broken.put("pinned", nbt(StoredVariant.CODEC.listOf(), List.of(LOG)));
        entries.addFirst(broken);

        ServerLevel loaded = new MinecraftServer(save).overworld();
        // Only the unreadable pin and the unreadable entry are lost.
        assertEquals(List.of(DIRT, INGOT), FavoritesState.get(loaded).pinsOf(player));
    }

    /**
     * Builds one craft_queue entry with the keys target, amount, ticks and requester, so a test
     * can write any values, including invalid ones.
     */
    private static CompoundTag job(StoredVariant target, long amount, int ticks, String requester) {
        CompoundTag tag = new CompoundTag();
        tag.put("target", nbt(StoredVariant.CODEC, target));
        tag.putLong("amount", amount);
        tag.putInt("ticks", ticks);
        tag.putString("requester", requester);
        return tag;
    }

    /** A fresh world holding every block in a row from the terminal, the crafter with a furnace behind it. */
    private static TestWorld build() {
        TestWorld world = TestWorld.create();
        List<String> blocks = List.of("storage_terminal", "storage_crate", "cable", "storage_interface", "assembler", "crafter",
                "monitor", "compactor");
        for (int x = 0; x < blocks.size(); x++) {
            // Standing at z 3.5 with yaw 180, in front of each spot, so every block is placed
            // facing the same way.
            world.player.snapTo(x + 0.5, 1, 3.5, 180, 0);
            world.place(TestWorld.item(blocks.get(x)), new BlockPos(x, 1, 0));
        }
        // The player is moved back to the terminal end of the row.
        world.player.snapTo(0.5, 1, 3.5, 180, 0);
        // The furnace is set directly rather than placed by the player.
        world.level.setBlock(CRAFTER.north(), Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
        return world;
    }

    /** The block entity tag at {@code pos} inside a world save. */
    private static CompoundTag beTag(CompoundTag save, BlockPos pos) {
        // Searches every saved overworld chunk; the returned compound is the one inside save, so
        // callers' edits change the tag the reload reads.
        for (Tag chunk : save.getCompoundOrEmpty("levels").getCompoundOrEmpty("minecraft:overworld").getListOrEmpty("chunks")) {
            for (Tag be : chunk.asCompound().orElseThrow().getListOrEmpty("block_entities")) {
                CompoundTag tag = be.asCompound().orElseThrow();
                if (BlockEntity.getPosFromTag(tag).equals(pos)) return tag;
            }
        }
        throw new AssertionError("no block entity saved at " + pos);
    }

    private static <T> Tag nbt(Codec<T> codec, T value) {
        // Encodes with plain NbtOps, without registry context, and throws if the codec fails.
        return codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> T be(ServerLevel level, BlockPos pos) {
        // Unchecked cast; a wrong type fails with ClassCastException where the result is assigned.
        return (T) level.getBlockEntity(pos);
    }
}
