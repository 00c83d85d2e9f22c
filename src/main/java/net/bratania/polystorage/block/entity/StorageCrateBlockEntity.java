/*
 * A storage block that holds storage-cell items in a slot container and acts as one storage node
 * of the network. Every count, query, insert and extract walks the cell slots in order and
 * delegates to CellIO per cell, summing results or stopping early, so the crate keeps no totals of
 * its own. Priority, an optional custom name and severed faces sit beside the cells; all are saved
 * with the block entity and, on removal, travel inside a single dropped crate item.
 */
package net.bratania.polystorage.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.item.CellIO;
import net.bratania.polystorage.storage.SeveredFaces;
import net.bratania.polystorage.storage.StorageNode;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class StorageCrateBlockEntity extends BlockEntity implements StorageNode {
    public static final int CELL_SLOTS = PolyStorage.CRATE_CELL_SLOTS;
    private static final String PRIORITY_KEY = "Priority";
    private static final String NAME_KEY = "CustomName";

    /**
     * Forwarding setChanged means any slot edit marks the crate dirty for saving.
     */
    private final SimpleContainer cells = new SimpleContainer(CELL_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            StorageCrateBlockEntity.this.setChanged();
        }
    };
    private final SeveredFaces severed = new SeveredFaces();
    /**
     * Kept within -9..9 by both setPriority and loading; 0 is the default and is left out of saved
     * data.
     */
    private int priority;
    /** Custom display name; carried over to the dropped block item via
     *  DataComponents.CUSTOM_NAME in preRemoveSideEffects. */
    private Component customName;

    public StorageCrateBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_CRATE, pos, state);
    }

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

    public Component customName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
        setChanged();
    }

    @Override
    public BlockPos storagePos() {
        return getBlockPos();
    }

    @Override
    public int priority() {
        return priority;
    }

    public void setPriority(int value) {
        // Out-of-range input is clamped, e.g. 15 becomes 9 and -20 becomes -9; an unchanged value
        // returns early without marking the crate dirty.
        int clamped = Math.clamp(value, -9, 9);
        if (clamped == priority) return;
        priority = clamped;
        setChanged();
    }

    public SimpleContainer cells() {
        return cells;
    }

    @Override
    public List<StoredEntry> entries() {
        // Entries of different cells are appended in slot order without merging, so one resource
        // may appear once per cell holding it.
        ArrayList<StoredEntry> entries = new ArrayList<>();
        for (int i = 0; i < CELL_SLOTS; i++) {
            entries.addAll(CellIO.entries(cells.getItem(i)));
        }
        return entries;
    }

    @Override
    public int crateCount() {
        return 1;
    }

    @Override
    public int cellCount() {
        int count = 0;
        for (int i = 0; i < CELL_SLOTS; i++) {
            // Only slots whose item CellIO treats as a cell are counted; empty slots add nothing.
            if (CellIO.isCell(cells.getItem(i))) count++;
        }
        return count;
    }

    @Override
    public int usedTypes() {
        int used = 0;
        for (int i = 0; i < CELL_SLOTS; i++) {
            // Summed over every slot, so with cells of 5 and 10 types totalTypes gives 15.
            used += CellIO.usedTypes(cells.getItem(i));
        }
        return used;
    }

    @Override
    public int totalTypes() {
        int total = 0;
        for (int i = 0; i < CELL_SLOTS; i++) {
            total += CellIO.maxTypes(cells.getItem(i));
        }
        return total;
    }

    @Override
    public long totalStored() {
        long total = 0;
        for (int i = 0; i < CELL_SLOTS; i++) {
            total += CellIO.totalStored(cells.getItem(i));
        }
        return total;
    }

    public boolean isEmpty() {
        return cells.isEmpty();
    }

    @Override
    public long countOf(StoredVariant variant) {
        long total = 0;
        for (int i = 0; i < CELL_SLOTS; i++) {
            total += CellIO.countOf(cells.getItem(i), variant);
        }
        return total;
    }

    @Override
    public long insert(ItemStack stack, boolean allowNewTypes) {
        if (stack.isEmpty()) return 0;
        // The result is measured by how far the caller's stack shrank, so cells take items from
        // the passed stack in place; e.g. 64 in and 10 left returns 54, and the caller keeps the
        // 10.
        int originalCount = stack.getCount();
        // two passes: cells that already hold the type first, then new types if allowed.
        for (int i = 0; i < CELL_SLOTS && !stack.isEmpty(); i++) insertInto(i, stack, false);
        // With allowNewTypes false only the first pass runs, so items no cell already holds are
        // refused.
        if (allowNewTypes) {
            for (int i = 0; i < CELL_SLOTS && !stack.isEmpty(); i++) insertInto(i, stack, true);
        }
        return originalCount - stack.getCount();
    }

    private void insertInto(int slot, ItemStack stack, boolean allowNewTypes) {
        // Without a level nothing goes in, which the caller sees as an unchanged stack.
        if (level == null) return;
        ItemStack cellStack = cells.getItem(slot);
        if (CellIO.insert(level, cellStack, stack, allowNewTypes) <= 0) return;
        setChanged();
    }

    @Override
    public long extract(StoredVariant variant, long amount) {
        long extracted = 0;
        // Each cell is asked only for what is still missing, e.g. for 100 with 60 from the first
        // cell the next is asked for 40; an amount of zero or less skips the loop and returns 0.
        for (int i = 0; i < CELL_SLOTS && extracted < amount; i++) {
            long drew = CellIO.extract(cells.getItem(i), variant, amount - extracted);
            if (drew <= 0) continue;
            extracted += drew;
            setChanged();
        }
        return extracted;
    }

    /**
     * Drops the crate as a single item that keeps its custom name and, when it
     * has contents, a non-zero priority or severed faces, its saved block entity
     * data.
     */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) return;

        ItemStack stack = new ItemStack(state.getBlock());
        if (customName != null) {
            stack.set(DataComponents.CUSTOM_NAME, customName);
        }
        if (!isEmpty() || priority != 0 || severed.any()) {
            TagValueOutput contentsOutput = TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING, level.registryAccess());
            // saveCustomOnly writes what saveAdditional writes, so cells, priority, severed faces
            // and name all end up in the item.
            saveCustomOnly(contentsOutput);
            BlockItem.setBlockEntityData(stack, ModBlockEntities.STORAGE_CRATE, contentsOutput);
        }
        // Emptying the cells after copying them into the item keeps their contents from existing
        // both in the item and in the container.
        cells.clearContent();

        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, cells.getItems());
        severed.save(output);
        // Priority 0 and a missing name leave their keys out; loading restores those same defaults
        // when keys are absent.
        if (priority != 0) output.putInt(PRIORITY_KEY, priority);
        if (customName != null) output.store(NAME_KEY, ComponentSerialization.CODEC, customName);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first because loading fills only the slots present in the data and leaves the
        // rest untouched.
        cells.clearContent();
        ContainerHelper.loadAllItems(input, cells.getItems());
        severed.load(input);
        // Clamped again so saved or item-carried data with an out-of-range priority still lands in
        // -9..9.
        priority = Math.clamp(input.getIntOr(PRIORITY_KEY, 0), -9, 9);
        customName = input.read(NAME_KEY, ComponentSerialization.CODEC).orElse(null);
        NonNullList<ItemStack> items = cells.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Any slot whose item is not a cell is emptied, so after loading the container holds
            // only cells.
            if (!CellIO.isCell(items.get(i))) items.set(i, ItemStack.EMPTY);
        }
    }
}
