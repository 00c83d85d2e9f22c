package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One compactable identity inside a terminal: an exact unit pool over a {@link CompactFamily}.
 * {@code units} counts base items; {@code tiers} maps a tier index back to a variant, and one item
 * of tier {@code i} is worth {@code 9^i} base units.
 */
public record CompactPool(List<StoredVariant> tiers, long units) {

    /**
     * "tiers" and "units" are the persisted field names; renaming them breaks saved pools.
     */
    public static final Codec<CompactPool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StoredVariant.CODEC.listOf().fieldOf("tiers").forGetter(CompactPool::tiers),
            Codec.LONG.fieldOf("units").forGetter(CompactPool::units)
    ).apply(instance, CompactPool::new));

    public static final Codec<List<CompactPool>> LIST_CODEC = CODEC.listOf();

    /** Base units one item of tier {@code index} is worth. */
    public long multiplier(int index) {
        long multiplier = 1;
        // Computes 9^index, e.g. index 2 gives 81.
        for (int i = 0; i < index; i++) multiplier *= CompactFamily.STEP;
        return multiplier;
    }

    /** Mirrors the {@link CompactFamily} shape rules, for re-validating persisted pools on load. */
    public boolean isValid() {
        // Two to MAX_TIERS tiers, non-negative units, and no null or blank tier.
        return tiers != null && tiers.size() >= 2 && tiers.size() <= CompactFamily.MAX_TIERS
                && units >= 0 && tiers.stream().noneMatch(variant -> variant == null || variant.isBlank());
    }

    /** The family base. */
    public StoredVariant base() {
        // Throws when tiers is empty; isValid() rules that out.
        return tiers.getFirst();
    }

    public boolean isEmpty() {
        return units <= 0;
    }

    /** The same pool over a changed unit total. */
    public CompactPool withUnits(long units) {
        return new CompactPool(tiers, units);
    }

    /** Greedy whole-item breakdown of the units, highest tier first; any remainder lands on the base tier. */
    public List<StoredEntry> entries() {
        if (units <= 0) return List.of();
        List<StoredEntry> entries = new ArrayList<>(tiers.size());
        long remaining = units;
        for (int i = tiers.size() - 1; i >= 0 && remaining > 0; i--) {
            long multiplier = multiplier(i);
            // E.g. 100 units over three tiers gives 1 x tier 2 (81), 2 x tier 1 (18) and 1 base,
            // with nothing left over.
            long count = remaining / multiplier;
            if (count > 0) {
                entries.add(new StoredEntry(tiers.get(i), count));
                remaining -= count * multiplier;
            }
        }
        return entries;
    }

    /**
     * One entry per tier, highest tier first, each counting every whole item of that tier the full
     * pool could yield.
     */
    public List<StoredEntry> displayEntries() {
        if (units <= 0) return List.of();
        List<StoredEntry> entries = new ArrayList<>(tiers.size());
        for (int i = tiers.size() - 1; i >= 0; i--) {
            // The counts overlap rather than add up: 100 units show 1, 11 and 100.
            long count = units / multiplier(i);
            if (count > 0) entries.add(new StoredEntry(tiers.get(i), count));
        }
        return entries;
    }

    /** Whole items of {@code variant} currently derivable, 0 when it is not part of the family. */
    public long countOf(StoredVariant variant) {
        int index = tiers.indexOf(variant);
        // E.g. 100 units hold 11 whole tier-1 items.
        return index < 0 ? 0 : units / multiplier(index);
    }

    /** Total item count of the {@link #entries()} breakdown. */
    public long totalStored() {
        long total = 0;
        // Counts items, not units: 100 units give 4.
        for (StoredEntry entry : entries()) total += entry.count();
        return total;
    }
}
