package net.bratania.polystorage.item;

import java.util.List;

import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Access to storage cell contents for callers outside the cell item itself. The logic lives in
 * {@link StorageCellItem}.
 */
public final class CellIO {
    private CellIO() {}

    /** True if the stack holds a storage cell. */
    public static boolean isCell(ItemStack stack) {
        // This checks the item class only, not whether the contents component is present.
        return stack.getItem() instanceof StorageCellItem;
    }

    public static List<StoredEntry> entries(ItemStack cell) {
        return StorageCellItem.entries(cell);
    }

    public static int usedTypes(ItemStack cell) {
        return StorageCellItem.usedTypes(cell);
    }

    /** The cell's type capacity (0 if not a cell). */
    public static int maxTypes(ItemStack cell) {
        // Non-cell stacks report 0 rather than throwing.
        return cell.getItem() instanceof StorageCellItem item ? item.maxTypes() : 0;
    }

    /** Total items stored across all types. */
    public static long totalStored(ItemStack cell) {
        return StorageCellItem.totalStored(cell);
    }

    /** Stored amount of a specific variant. */
    public static long countOf(ItemStack cell, StoredVariant target) {
        return StorageCellItem.countOf(cell, target);
    }

    /**
     * Inserts into a cell, returning how many items were accepted.
     *
     * @param level unused
     */
    public static long insert(Level level, ItemStack cell, ItemStack source, boolean allowNewType) {
        // level is accepted but not passed on.
        return StorageCellItem.insert(cell, source, allowNewType);
    }

    /** Extracts up to {@code amount} of a variant from a cell, returning how much was removed. */
    public static long extract(ItemStack cell, StoredVariant variant, long amount) {
        return StorageCellItem.extract(cell, variant, amount);
    }
}
