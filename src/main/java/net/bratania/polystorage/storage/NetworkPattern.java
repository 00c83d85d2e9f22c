package net.bratania.polystorage.storage;

import java.util.Map;

/**
 * A planner job: one result and the ingredients a number of jobs consume.
 * Exactly two families exist — {@link CraftingPattern} (one crafting op) and
 * {@link ProcessPattern} (a machine run).
 */
public sealed interface NetworkPattern permits CraftingPattern, ProcessPattern {
    /**
     * What one job yields, resultCount() at a time.
     */
    StoredVariant result();

    int resultCount();

    /** What {@code times} jobs need, keyed by variant. */
    Map<StoredVariant, Long> ingredientsFor(long times);
}
