package net.bratania.polystorage.block.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.storage.NetworkNode;
import net.bratania.polystorage.storage.SeveredFaces;
import net.bratania.polystorage.storage.StorageNetwork;
import net.bratania.polystorage.storage.StorageNode;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A network node that trades items with adjacent non-node inventories: in import mode it
 * pulls from the neighbouring blocks into the network, in export mode it pushes the filtered
 * network items out to them. Faces can be severed individually to exclude a neighbour.
 */
public class StorageInterfaceBlockEntity extends BlockEntity implements NetworkNode {
    /** A whitelist in both modes: in import mode an empty filter accepts everything, in export
     *  mode an empty filter pushes nothing. A filter slot only ever stores blank or some variant. */
    public static final int FILTER_SLOTS = PolyStorage.INTERFACE_FILTER_SLOTS;

    private static final String MODE_KEY = "Mode";
    private static final String FILTER_KEY = "ExportFilter";
    private static final String TICK_KEY = "Tick";

    /** The two directions an interface can move items in. */
    public enum Mode {
        IMPORT, EXPORT;

        /** The other direction. */
        public Mode flip() {
            return this == IMPORT ? EXPORT : IMPORT;
        }

        /** Parses a persisted name, falling back to {@link #IMPORT} for unknown values. */
        static Mode fromName(String name) {
            try {
                return Mode.valueOf(name);
            } catch (IllegalArgumentException ex) {
                return IMPORT;
            }
        }
    }

    /** Cached so each tick avoids the copy {@link Direction#values()} returns. */
    private static final Direction[] FACES = Direction.values();

    private final SeveredFaces severed = new SeveredFaces();
    private Mode mode = Mode.IMPORT;
    private final StoredVariant[] filter = new StoredVariant[FILTER_SLOTS];

    /** Phase within the I/O cadence — see {@link StorageInterfaceBlockEntity#serverTick}. */
    private int tickCounter;

    public StorageInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_INTERFACE, pos, state);
        // Empty slots hold the blank variant, never null. filterAt, exportFilter and clearFilterAt
        // call isBlank on entries without a null check.
        Arrays.fill(filter, StoredVariant.blank());
    }

    // --- NetworkNode: faces ----------------------------------------------------

    @Override
    public boolean isSevered(Direction face) {
        return severed.isSevered(face);
    }

    @Override
    public void setSevered(Direction face, boolean value) {
        severed.set(face, value);
    }

    @Override
    public boolean hasSeveredFaces() {
        return severed.any();
    }

    @Override
    public void clearSeveredFaces() {
        severed.clear();
    }

    // --- Mode & filter ---------------------------------------------------------

    public Mode mode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        setChanged();
    }

    /** The template stored in a filter slot; blank when empty or when the index is out of range. */
    public StoredVariant filterAt(int index) {
        return index >= 0 && index < FILTER_SLOTS ? filter[index] : StoredVariant.blank();
    }

    /**
     * Writes a template variant into a slot. A blank or null variant, an out-of-range index,
     * a variant already in another slot, or one equal to the slot's current content leaves
     * the filter untouched and returns false.
     */
    public boolean setFilterAt(int index, StoredVariant variant) {
        if (index < 0
            || index >= FILTER_SLOTS
            || variant == null
            || variant.isBlank()) {
            return false;
        }

        // No template may appear in two slots. loadAdditional keeps the same rule by dropping
        // duplicates.
        for (int i = 0; i < FILTER_SLOTS; i++) {
            if (i != index && variant.equals(filter[i])) {
                return false;
            }
        }

        // Rewriting a slot with its current template returns false and does not mark the block
        // changed.
        if (variant.equals(filter[index])) {
            return false;
        }

        filter[index] = variant;
        setChanged();
        return true;
    }

    public void clearFilterAt(int index) {
        // Clearing a slot that is already blank does not mark the block changed.
        if (index >= 0 && index < FILTER_SLOTS && !filter[index].isBlank()) {
            filter[index] = StoredVariant.blank();
            setChanged();
        }
    }

    /**
     * The whitelist for import mode: an empty filter accepts everything, otherwise the
     * outside item must equal one of the stored templates.
     */
    private boolean importAccepts(ItemVariant resource) {
        List<StoredVariant> whitelist = exportFilter();
        if (whitelist.isEmpty()) return true;
        // The outside item is turned into a one-item StoredVariant so it compares the same way as
        // the stored templates.
        StoredVariant variant = StoredVariant.of(resource.toStack(1));
        return whitelist.contains(variant);
    }

    /**
     * The non-blank templates in slot order. The returned list is a fresh unmodifiable
     * copy, at most {@link #FILTER_SLOTS} long.
     */
    public List<StoredVariant> exportFilter() {
        var out = new ArrayList<StoredVariant>(FILTER_SLOTS);
        for (var variant : filter) {

            if (!variant.isBlank()) out.add(variant);
        }
        return Collections.unmodifiableList(out);
    }

    // --- Transfer --------------------------------------------------------------

    /** Ticks between two I/O passes. */
    private static final int IO_PERIOD = PolyStorage.INTERFACE_INTERVAL;

    /** Items moved at most per I/O pass, across all faces. */
    private static final int IO_BUDGET = PolyStorage.INTERFACE_BATCH;

    /**
     * Trades with whatever blocks face this one, throttled to one pass every
     * {@link #IO_PERIOD} ticks. Walks each unsevered face looking for a non-node item
     * inventory and runs the mode-appropriate transfer against it.
     */
    public void serverTick(ServerLevel level, BlockPos pos) {
        // The counter is pre-incremented, so the first pass runs on the IO_PERIOD-th tick and the
        // counter then restarts at 0. With a period of 20, passes happen on ticks 20, 40 and so
        // on.
        if (++tickCounter < IO_PERIOD) return;
        tickCounter = 0;

        // The counter is already reset here, so a tick with no reachable nodes still waits a full
        // period before trying again.
        var nodes = StorageNetwork.findNodesFrom(level, pos);
        if (nodes.isEmpty()) return;
        // One budget is shared by all six faces. Faces that come earlier in Direction order get
        // served first, and once the budget is used up the remaining faces are skipped.
        int budget = IO_BUDGET;
        for (Direction dir : FACES) {

            if (budget <= 0) break;
            if (severed.isSevered(dir)) continue;

            BlockPos neighbourPos = pos.relative(dir);
            BlockState neighbourState = level.getBlockState(neighbourPos);

            // The block entity is only looked up when the state declares one, so a plain block
            // gives a null here.
            BlockEntity neighbourBe =
                neighbourState.hasBlockEntity() ? level.getBlockEntity(neighbourPos) : null;

            // Never treat another node as an external inventory, or the two would
            // shuffle items back and forth.
            if (neighbourBe instanceof NetworkNode) continue;

            // The lookup asks for the neighbour's side that faces back toward this block.
            var storage = ItemStorage.SIDED.find(level, neighbourPos, neighbourState, neighbourBe, dir.getOpposite());
            if (storage == null) continue;

            try {
                // Each run returns at most the budget it was given, so the budget never drops
                // below zero.
                budget -= mode == Mode.IMPORT ? runImport(storage, nodes, budget) : runExport(storage, nodes, budget);
            } catch (Throwable t) {
                // Never let one misbehaving neighbour crash the server.
                PolyStorage.LOGGER.error("Storage interface I/O failed at {} (face {})", pos, dir, t);
            }
        }
    }

    /**
     * Pulls accepted items from {@code storage} into the network, at most {@code budget}
     * items. Each round extracts one resource in a transaction, inserts it into the network
     * and puts any leftover back; if that fails, the network insert is undone and the
     * transaction aborted. Returns the number of items moved.
     */
    @SuppressWarnings("UnstableApiUsage")
    private int runImport(Storage<ItemVariant> storage, List<StorageNode> nodes, int budget) {

        // A neighbour that cannot be extracted from moves nothing, whatever the mode.
        if (!storage.supportsExtraction()) return 0;
        int moved = 0;

        // Each round moves a single resource type. The loop continues until the budget is used up,
        // nothing accepted is left, or a round moves nothing.
        while (budget - moved > 0) {
            long want = budget - moved;
            try (var tx = Transaction.openOuter()) {
                // Reserve the first accepted resource the neighbour gives up.
                ItemVariant resource = null;
                long reserved = 0;
                for (var view : storage.nonEmptyViews()) {
                    if (view.isResourceBlank()) continue;
                    var candidate = view.getResource();
                    if (!importAccepts(candidate)) continue;
                    // The extraction only reserves items. Aborting the transaction returns them to
                    // the neighbour.
                    long got = view.extract(candidate, want, tx);
                    if (got > 0) {
                        resource = candidate;
                        reserved = got;
                        break;
                    }
                }
                if (resource == null || reserved <= 0) {
                    tx.abort();
                    break;
                }

                // The cast cannot overflow, because reserved is at most want, and want comes from
                // the int budget.
                var stack = resource.toStack((int) reserved);
                // This network insert happens outside the transaction, so an abort does not undo
                // it. The finally block below takes it back instead.
                long taken = StorageNetwork.insert(nodes, stack);

                boolean keep = false;
                try {
                    long leftover = reserved - taken;
                    if (leftover > 0) {
                        long back = storage.insert(resource, leftover, tx);
                        // If the neighbour cannot take back the whole leftover, aborting restores
                        // its original contents. The finally block then removes what had reached
                        // the network.
                        if (back < leftover) {
                            tx.abort();
                            return moved;
                        }
                    }
                    keep = true;
                    tx.commit();
                    moved += (int) taken;
                } finally {
                    if (!keep) {
                        // Take back whatever went into the network, since the transaction
                        // restores the items to the neighbour.
                        StorageNetwork.extract(nodes, StoredVariant.of(resource.toStack(1)), taken);
                    }
                }

                // A committed round that took nothing means the network is full. Stopping here
                // keeps the loop from extracting and returning the same items forever.
                if (taken <= 0) return moved;
            }
        }
        return moved;
    }

    /**
     * Pushes each filter template from the network into {@code storage}, at most
     * {@code budget} items in total. A template the network lacks or the {@code storage}
     * does not take is skipped rather than ending the pass. Returns the number of items moved.
     */
    @SuppressWarnings("UnstableApiUsage")
    private int runExport(Storage<ItemVariant> storage, List<StorageNode> nodes, int budget) {

        if (!storage.supportsInsertion()) return 0;
        int moved = 0;
        for (var variant : exportFilter()) {

            if (budget - moved <= 0) break;

            // Skip templates the network can not cover rather than insert nothing.
            long available = StorageNetwork.count(nodes, variant);
            if (available <= 0) continue;

            var resource = ItemVariant.of(variant.toStack(1));
            // Asking for more than the network holds would only create a surplus that has to be
            // undone.
            long want = Math.min(budget - moved, available);
            try (var tx = Transaction.openOuter()) {
                // The insertion stays provisional until commit. Aborting removes it from the
                // neighbour again.
                long inserted = storage.insert(resource, want, tx);
                if (inserted <= 0) {
                    tx.abort();
                    continue;
                }

                // The network may give up less than was inserted — undo the surplus.
                long extracted = StorageNetwork.extract(nodes, variant, inserted);

                boolean keep = false;
                try {
                    if (extracted < inserted) {
                        long undo = inserted - extracted;
                        // The surplus is pulled back out of the neighbour inside the same
                        // transaction. If that fails, the whole insertion is aborted.
                        if (storage.extract(resource, undo, tx) < undo) {
                            tx.abort();
                            // The finally block still runs before the next template is tried, so
                            // the network gets back what was extracted.
                            continue;
                        }
                    }
                    keep = true;
                    tx.commit();
                    moved += (int) extracted;
                } finally {
                    if (!keep) {
                        // Put back what was extracted from the network, since the
                        // transaction removes the items from the neighbour again.
                        StorageNetwork.insert(nodes, variant.toStack((int) extracted));
                    }
                }
            }
        }
        return moved;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        severed.save(output);
        output.putString(MODE_KEY, mode.name());
        // Only non-blank templates are saved, in slot order. After a reload they fill the leading
        // slots, so gaps between templates are not kept.
        var stored = exportFilter();
        if (!stored.isEmpty()) {
            output.store(FILTER_KEY, StoredVariant.CODEC.listOf(), new ArrayList<>(stored));
        }
        // A zero counter is not written, and an absent key reads back as 0.
        if (tickCounter != 0) output.putInt(TICK_KEY, tickCounter);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        severed.load(input);
        // A missing or unknown mode name loads as IMPORT.
        mode = Mode.fromName(input.getStringOr(MODE_KEY, Mode.IMPORT.name()));
        // The filter is reset first so that templates from an earlier state do not survive the
        // load.
        Arrays.fill(filter, StoredVariant.blank());
        var loaded = input.read(FILTER_KEY, StoredVariant.CODEC.listOf()).orElse(List.of());
        int next = 0;
        for (var variant : loaded) {
            // Entries beyond FILTER_SLOTS are dropped.
            if (next >= FILTER_SLOTS) break;
            if (variant != null && !variant.isBlank()) {
                boolean duplicate = false;
                for (int i = 0; i < next; i++) {
                    if (variant.equals(filter[i])) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) filter[next++] = variant;
            }
        }
        // This clamps the counter to 0..IO_PERIOD-1, and Math.max(1, …) guards against a zero
        // period. With a period of 20, a stored 45 loads as 5 and a stored -3 loads as 0.
        tickCounter = Math.max(0, input.getIntOr(TICK_KEY, 0)) % Math.max(1, IO_PERIOD);
    }
}
