package net.bratania.polystorage.storage;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * A block entity that contributes storage to the network.
 */
public interface StorageNode extends NetworkNode {

    /** Position of the block that owns this storage. */
    BlockPos storagePos();

    /** Nodes with higher priority are used first. */
    int priority();

    /** Read-only view of stored entries. */
    List<StoredEntry> entries();

    /**
     * Entries used for display; by default identical to {@link #entries()}.
     */
    default List<StoredEntry> displayEntries() {
        // Overriding only this changes displayAggregate but not aggregate, count or extract.
        return entries();
    }

    /** How many of {@code variant} this node currently holds. */
    long countOf(StoredVariant variant);

    /**
     * Attempt to insert up to the stack's count. Mutates {@code stack.count} to
     * reflect the leftover. When {@code allowNewVariant} is false, only nodes
     * that already contain the variant accept the insert.
     * Returns the number of items successfully inserted.
     */
    long insert(ItemStack stack, boolean allowNewVariant);

    /** Extract up to {@code amount} units of {@code variant}. Returns the count removed. */
    long extract(StoredVariant variant, long amount);

    /** Number of distinct items currently stored — used in capacity displays. */
    int usedTypes();

    /** Total number of distinct item-type slots across this node. */
    int totalTypes();

    /** Items currently stored, summed by count. */
    long totalStored();

    /** How many crates this node counts as. */
    default int crateCount() { return 0; }

    /** How many cells this node counts as. */
    default int cellCount() { return 0; }

    /** How many compactors this node counts as. */
    default int compactorCount() { return 0; }
}
