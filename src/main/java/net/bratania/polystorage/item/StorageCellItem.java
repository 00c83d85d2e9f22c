/*
 * Stores item counts inside a single stack as a list of StoredEntry values in the CELL_CONTENTS
 * component, bounded per Tier by distinct types and by count per type. The public readers and the
 * two mutators obtain contents through entries, which returns the stored list as-is when isClean
 * accepts it and otherwise a normalized copy. That view therefore never shows duplicates, over-cap
 * counts, blank variants or nested container contents. insert and extract work on it, build a new
 * list and write it back through store, which removes the component when nothing is left. An
 * optional CELL_PARTITION list restricts which variants may open a new type slot.
 */
package net.bratania.polystorage.item;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A removable storage cell with a per-tier limit on distinct types and on items per type. Its
 * contents live in the {@link ModItems#CELL_CONTENTS} component.
 */
public class StorageCellItem extends Item implements PolymerItem {

    /** Entries listed in the tooltip before the rest are summarized. */
    private static final int TOOLTIP_ENTRIES = 4;

    /**
     * Constructor arguments are level, max distinct types, per-type capacity in stacks of 64,
     * tooltip accent and fallback dye; e.g. THREE allows 20 types of 8 × 64 = 512 items each.
     */
    public enum Tier {
        ONE(1, 10, 2, ChatFormatting.WHITE, DyeColor.WHITE),
        TWO(2, 15, 4, ChatFormatting.GOLD, DyeColor.ORANGE),
        THREE(3, 20, 8, ChatFormatting.AQUA, DyeColor.LIGHT_BLUE),
        FOUR(4, 25, 16, ChatFormatting.GREEN, DyeColor.LIME),
        FIVE(5, 30, 32, ChatFormatting.DARK_PURPLE, DyeColor.PURPLE);

        private final int level;
        private final int maxTypes;
        private final long capacityPerType;
        private final ChatFormatting accent;
        private final DyeColor fallbackDye;

        Tier(int level, int maxTypes, int stacksPerType, ChatFormatting accent, DyeColor fallbackDye) {
            this.level = level;
            this.maxTypes = maxTypes;
            // The 64L literal keeps the product in long arithmetic; capacity is counted in items,
            // not stacks, so FIVE holds 32 × 64 = 2,048 per type.
            this.capacityPerType = stacksPerType * 64L;
            this.accent = accent;
            this.fallbackDye = fallbackDye;
        }

        /** The dye item shown to clients without the pack's visuals. */
        public DyeColor fallbackDye() {
            return fallbackDye;
        }

        public int level() {
            return level;
        }

        public int maxTypes() {
            return maxTypes;
        }

        public long capacityPerType() {
            return capacityPerType;
        }

        public ChatFormatting accent() {
            return accent;
        }

        /**
         * The constructor builds the model path item/storage_cell_<level> from this, e.g.
         * item/storage_cell_4.
         */
        public String itemName() {
            return "storage_cell_" + level;
        }
    }

    private final Tier tier;
    private final Identifier model;

    public StorageCellItem(Tier tier, Properties properties) {
        // Contents live in each stack's own components, so a cell is forced to a stack size of
        // one.
        super(properties.stacksTo(1));
        this.tier = tier;
        this.model = ResourcePackExtras.bridgeModel(PolyStorage.id("item/" + tier.itemName()));
    }

    public Tier tier() {
        return tier;
    }

    public int maxTypes() {
        return tier.maxTypes();
    }

    public long capacityPerType() {
        return tier.capacityPerType();
    }

    /** The cell's stored entries. A clean list is returned as-is; otherwise blank, non-positive
     * and content-carrying entries are dropped, duplicates merged, counts capped per type and the
     * number of types capped per tier. */
    public static List<StoredEntry> entries(ItemStack cell) {
        // Non-cell stacks yield an empty list, so every static reader below treats them as empty
        // cells.
        if (!(cell.getItem() instanceof StorageCellItem cellItem)) return List.of();
        List<StoredEntry> stored = cell.getOrDefault(ModItems.CELL_CONTENTS, List.of());
        if (stored.isEmpty()) return stored;
        long cap = cellItem.capacityPerType();
        int maxTypes = cellItem.maxTypes();
        // isClean allocates nothing, so the common case hands back the component's own list and
        // only damaged data pays for a rebuilt copy.
        return isClean(stored, cap, maxTypes) ? stored : normalize(stored, cap, maxTypes);
    }

    /**
     * Applies the same rules normalize enforces: false for too many types, a count outside 1..cap,
     * a blank or container variant, or a variant repeated earlier; the pairwise duplicate scan
     * stays small because size was already bounded by maxTypes.
     */
    private static boolean isClean(List<StoredEntry> stored, long cap, int maxTypes) {
        if (stored.size() > maxTypes) {
            return false;
        }
        for (int i = 0; i < stored.size(); i++) {
            StoredEntry entry = stored.get(i);
            if (entry.count() <= 0L || entry.count() > cap) {
                return false;
            }
            StoredVariant variant = entry.variant();
            if (variant.isBlank() || carriesContents(variant)) {
                return false;
            }
            for (int j = 0; j < i; j++) {
                if (stored.get(j).variant().equals(variant)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps first-seen order. Non-positive counts, blank variants and container variants are
     * dropped, and a repeat merges into its first slot. For example, A×600, B×10, A×600 with cap
     * 512 gives A×512 (1,200 capped) and B×10. Once maxTypes slots exist, further new variants are
     * discarded from the view.
     */
    private static List<StoredEntry> normalize(List<StoredEntry> stored, long cap, int maxTypes) {
        ArrayList<StoredEntry> out = new ArrayList<>(Math.min(stored.size(), maxTypes));
        for (StoredEntry entry : stored) {
            long count = entry.count();
            if (count <= 0L) {
                continue;
            }
            StoredVariant variant = entry.variant();
            if (!variant.isBlank() && !carriesContents(variant)) {
                int found = -1;
                for (int k = 0; k < out.size(); k++) {
                    if (out.get(k).variant().equals(variant)) {
                        found = k;
                        break;
                    }
                }
                if (found >= 0) {
                    // saturatingAdd stops two huge counts from wrapping negative before the
                    // per-type cap is applied.
                    long merged = Math.min(saturatingAdd(out.get(found).count(), count), cap);
                    out.set(found, new StoredEntry(variant, merged));
                } else if (out.size() < maxTypes) {
                    out.add(new StoredEntry(variant, Math.min(count, cap)));
                }
            }
        }
        return out;
    }

    /** True when the variant itself holds a non-empty cell or compact contents list. */
    private static boolean carriesContents(StoredVariant variant) {
        DataComponentPatch patch = variant.getComponents();
        if (patch.isEmpty()) {
            return false;
        }
        // The loop returns at the first of the two content keys it meets, so that key alone
        // decides; a removed component (empty Optional) or an empty list means no contents.
        for (Map.Entry<DataComponentType<?>, Optional<?>> component : patch.entrySet()) {
            if (component.getKey() != ModItems.CELL_CONTENTS && component.getKey() != ModItems.COMPACT_CONTENTS) {
                continue;
            }
            Optional<?> value = component.getValue();
            return value.isPresent() && value.get() instanceof List<?> list && !list.isEmpty();
        }
        return false;
    }

    private static long saturatingAdd(long a, long b) {
        try {
            // On overflow the sum clamps to Long.MAX_VALUE; normalize then caps it to the tier's
            // per-type capacity.
            return Math.addExact(a, b);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    /** The cell's partition filter: the variants the cell accepts as new types. Empty means no
     * partition (any variant may take a free slot). When non-empty, an empty type slot accepts
     * only listed variants (enforced by {@link #insert}). Null, blank and duplicate variants are
     * skipped and the list is trimmed to the tier's max types. */
    public static List<StoredVariant> partition(ItemStack cell) {
        if (!(cell.getItem() instanceof StorageCellItem cellItem)) return List.of();
        List<StoredVariant> raw = cell.getOrDefault(ModItems.CELL_PARTITION, List.of());
        if (raw.isEmpty()) return raw;
        ArrayList<StoredVariant> out = new ArrayList<>(Math.min(raw.size(), cellItem.maxTypes()));
        for (StoredVariant v : raw) {
            // The limit counts accepted variants only, so skipped nulls, blanks and duplicates do
            // not use up the tier's allowance.
            if (out.size() >= cellItem.maxTypes()) break;
            if (v != null && !v.isBlank() && !out.contains(v)) out.add(v);
        }
        // List.copyOf makes the filtered result unmodifiable.
        return List.copyOf(out);
    }

    /** Sets the cell's partition filter. A null or empty list clears the partition. Does not
     * change existing content. */
    public static void setPartition(ItemStack cell, List<StoredVariant> variants) {
        // Stores the list unfiltered; removal of duplicates and blanks and trimming to the tier
        // happen when partition reads it back.
        if (variants == null || variants.isEmpty()) cell.remove(ModItems.CELL_PARTITION);
        else cell.set(ModItems.CELL_PARTITION, List.copyOf(variants));
    }

    public static int usedTypes(ItemStack cell) {
        // Counts the normalized view, so duplicates or excess types in the raw component are not
        // counted.
        return entries(cell).size();
    }

    public static long totalStored(ItemStack cell) {
        // Sums normalized entries, each at most the per-type cap and at most maxTypes of them, so
        // the total stays far below the long range.
        long total = 0L;
        for (StoredEntry entry : entries(cell)) {
            total += entry.count();
        }
        return total;
    }

    public static long countOf(ItemStack cell, StoredVariant variant) {
        long total = 0L;
        for (StoredEntry entry : entries(cell)) {
            // After normalization at most one entry can match the variant.
            if (entry.variant().equals(variant)) {
                total += entry.count();
            }
        }
        return total;
    }

    /**
     * Moves as many of {@code items} into the cell as fit, shrinking the source stack, and returns
     * how many were accepted. Only an existing type may receive more unless {@code allowNewTypes}
     * is true, in which case a free type slot may be taken, subject to the partition.
     */
    public static long insert(ItemStack cell, ItemStack items, boolean allowNewTypes) {
        if (items.isEmpty() || !(cell.getItem() instanceof StorageCellItem cellItem)) return 0L;
        // Stacks carrying cell or compact contents are containers, not plain variants.
        if (!items.getOrDefault(ModItems.CELL_CONTENTS, List.of()).isEmpty()) return 0L;
        // The partition and type checks below never see a container stack, because both content
        // components are refused first.
        if (!items.getOrDefault(ModItems.COMPACT_CONTENTS, List.of()).isEmpty()) return 0L;

        StoredVariant variant = StoredVariant.of(items);
        List<StoredEntry> current = entries(cell);
        for (int i = 0; i < current.size(); i++) {
            StoredEntry entry = current.get(i);
            if (!entry.variant().equals(variant)) {
                continue;
            }
            // Room is measured against the normalized count; a full type returns 0 immediately
            // rather than falling through to open a second slot for the same variant.
            long room = cellItem.capacityPerType() - entry.count();
            if (room <= 0L) {
                return 0L;
            }
            // take is bounded by the source stack's int count, so the (int) cast below cannot
            // overflow; e.g. room 100 with a stack of 64 takes all 64.
            long take = Math.min(room, items.getCount());
            List<StoredEntry> updated = new ArrayList<>(current);
            updated.set(i, new StoredEntry(variant, entry.count() + take));
            // The cell is written before the source shrinks, both by the same take, so the two
            // stay in step.
            store(cell, updated);
            items.shrink((int) take);
            return take;
        }
        // A variant not yet stored needs allowNewTypes and a free slot below the tier's limit.
        if (!allowNewTypes || current.size() >= cellItem.maxTypes()) {
            return 0L;
        }
        // With a partition set, a new type must be listed in it.
        List<StoredVariant> partition = partition(cell);
        if (!partition.isEmpty() && !partition.contains(variant)) {
            return 0L;
        }
        // A new type starts at min(capacity, stack count); a tier-one cell (128 per type) takes a
        // full 64-item stack whole.
        long take = Math.min(cellItem.capacityPerType(), items.getCount());
        List<StoredEntry> updated = new ArrayList<>(current);
        updated.add(new StoredEntry(variant, take));
        store(cell, updated);
        items.shrink((int) take);
        return take;
    }

    /** Extracts up to {@code amount} of {@code variant}, returning the amount actually removed. */
    public static long extract(ItemStack cell, StoredVariant variant, long amount) {
        // Non-positive requests return before reading the cell, leaving it untouched.
        if (amount <= 0L) {
            return 0L;
        }
        List<StoredEntry> current = entries(cell);
        long remaining = amount;
        long extracted = 0L;
        boolean changed = false;
        List<StoredEntry> updated = new ArrayList<>(current.size());
        for (StoredEntry entry : current) {
            // Once remaining reaches zero, later entries are copied unchanged.
            if (remaining <= 0L || !entry.variant().equals(variant)) {
                updated.add(entry);
                continue;
            }
            long take = Math.min(remaining, entry.count());
            if (take <= 0L) {
                updated.add(entry);
                continue;
            }
            remaining -= take;
            extracted += take;
            changed = true;
            long left = entry.count() - take;
            // An emptied type is left out of the rebuilt list, freeing its slot for a new variant.
            if (left > 0L) {
                updated.add(new StoredEntry(variant, left));
            }
            // count == 0 -> drop the type slot entirely
        }
        // Nothing is written when no entry matched, so the raw component, including data that
        // entries would normalize, stays as it was.
        if (changed) {
            store(cell, updated);
        }
        return extracted;
    }

    private static void store(ItemStack cell, List<StoredEntry> entries) {
        // An empty list removes the component instead of storing an empty one, so an emptied cell
        // carries no CELL_CONTENTS, like a new one.
        if (entries.isEmpty()) {
            cell.remove(ModItems.CELL_CONTENTS);
        } else {
            cell.set(ModItems.CELL_CONTENTS, List.copyOf(entries));
        }
    }

    @Override
    public Item getPolymerItem(ItemStack stack, PacketContext context) {
        // Clients with the pack's visuals get paper plus the tier model; others get the vanilla
        // dye of the tier's fallback colour, which keeps tiers distinguishable.
        return UiAssets.packItemVisuals(context) ? Items.PAPER : Items.DYE.pick(tier.fallbackDye());
    }

    @Override
    public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        return UiAssets.packItemVisuals(context) ? model : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag type) {
        appendCellInfo(stack, tooltip);
    }

    private void appendCellInfo(ItemStack stack, Consumer<Component> lines) {
        List<StoredEntry> entries = entries(stack);
        lines.accept(Component.literal("Tier " + tier.level() + " — " + entries.size()
                + " / " + tier.maxTypes() + " types").withStyle(tier.accent()));
        // The maximum is maxTypes × capacityPerType, computed as long; e.g. tier TWO gives 15 ×
        // 256 = 3,840.
        lines.accept(Component.literal("Items: " + formatCount(totalStored(stack))
                + " / " + formatCount(tier.maxTypes() * tier.capacityPerType()))
                .withStyle(ChatFormatting.GRAY));
        // At most TOOLTIP_ENTRIES entries are named, in stored order; the rest are summarized
        // after the partition line.
        for (int i = 0; i < Math.min(TOOLTIP_ENTRIES, entries.size()); i++) {
            StoredEntry entry = entries.get(i);
            lines.accept(Component.literal(entry.variant().toStack(1).getHoverName().getString()
                            + " ×" + formatCount(entry.count()))
                    .withStyle(ChatFormatting.GRAY));
        }
        List<StoredVariant> partition = partition(stack);
        if (!partition.isEmpty()) {
            lines.accept(Component.literal("Partitioned: " + partition.size() + " type"
                            + (partition.size() == 1 ? "" : "s"))
                    .withStyle(tier.accent()));
        }
        if (entries.size() > TOOLTIP_ENTRIES) {
            lines.accept(Component.literal("+ " + (entries.size() - TOOLTIP_ENTRIES) + " more")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static String formatCount(long count) {
        // Locale.ROOT fixes the grouping separator to a comma whatever the server locale, e.g.
        // 12345 becomes 12,345.
        return String.format(Locale.ROOT, "%,d", count);
    }
}
