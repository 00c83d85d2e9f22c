/*
 * Keeps a cell's contents as at most FAMILIES pools, each holding an ordered tier list (base
 * first) and a count of base-tier units. pools reads and sanitizes the persisted component, and
 * store writes it back. insert converts an incoming stack into units, and extract deducts units
 * for one tier. entries, countOf and totalStored derive per-tier item counts from the unit totals.
 * The Polymer overrides choose what the client sees, and the tooltip lists each pool's base name
 * and unit total.
 */
package net.bratania.polystorage.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.resourcepack.extras.api.ResourcePackExtras;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.gui.UiAssets;
import net.bratania.polystorage.storage.CompactFamily;
import net.bratania.polystorage.storage.CompactPool;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Compacting Cells store whole metal families, not merely aliases. A loose
 * nugget is one iron unit; an ingot is nine iron units; an iron block is eighty
 * one iron units. The family pool can persistently fill and extract any
 * permitted tier, removing exact constituent units from the pool when needed.
 */
public class CompactingCellItem extends Item implements PolymerItem {

    public static final String NAME = "compacting_cell";
    public static final int FAMILIES = 5;
    /**
     * 256 × 81 = 20,736 base units. The cap applies to each pool separately, not to the cell as a
     * whole.
     */
    public static final long CAPACITY_BASE = 256L * 81L;

    /**
     * Units are always counted in the base tier (index 0). Higher tiers are worth STEP times the
     * tier below.
     */
    public record CompactEntry(List<StoredVariant> tiers, long units) {
        public static final Codec<CompactEntry> CODEC =
                RecordCodecBuilder.create(instance -> instance.group(
                        StoredVariant.CODEC.listOf().fieldOf("tiers").forGetter(CompactEntry::tiers),
                        Codec.LONG.fieldOf("units").forGetter(CompactEntry::units)
                ).apply(instance, CompactEntry::new));
        public static final Codec<List<CompactEntry>> LIST_CODEC = CODEC.listOf();

        /**
         * Returns STEP raised to index by repeated multiplication. Index 0 yields 1 and index 2
         * yields STEP × STEP.
         */
        public long multiplier(int index) {
            long factor = 1L;
            for (int i = 0; i < index; i++) {
                factor *= CompactFamily.STEP;
            }
            return factor;
        }

        /**
         * A pool needs at least two tiers, no more than MAX_TIERS, positive units and no null or
         * blank tier. Zero-unit pools therefore fail here, which matches store dropping them.
         */
        public boolean isValid() {
            if (tiers == null || tiers.size() < 2 || tiers.size() > CompactFamily.MAX_TIERS || units <= 0L) return false;
            return tiers.stream().noneMatch(v -> v == null || v.isBlank());
        }
    }

    /**
     * Used only when the client receives pack visuals; see getPolymerItemModel.
     */
    private final Identifier model = ResourcePackExtras.bridgeModel(
            PolyStorage.id("item/compacting_cell"));

    public CompactingCellItem(Item.Properties properties) {
        // Forces a stack size of 1, so each cell's contents component belongs to exactly one item.
        super(properties.stacksTo(1));
    }

    public static List<CompactEntry> pools(ItemStack cell) {
        if (!(cell.getItem() instanceof CompactingCellItem)) return List.of();
        List<CompactEntry> raw = cell.getOrDefault(ModItems.COMPACT_CONTENTS, List.<CompactPool>of()).stream()
                .map(pool -> new CompactEntry(pool.tiers(), pool.units())).toList();
        if (raw.isEmpty()) return raw;
        // Sanitizes the persisted pools. It keeps valid entries in order, stops once FAMILIES have
        // been kept, skips any entry whose base tier repeats an earlier kept one, and clamps units
        // to CAPACITY_BASE.
        ArrayList<CompactEntry> out = new ArrayList<>(Math.min(raw.size(), FAMILIES));
        for (CompactEntry entry : raw) {
            if (out.size() >= FAMILIES) break;
            if (entry == null || !entry.isValid()) continue;
            boolean duplicate = false;
            for (CompactEntry kept : out) {
                if (kept.tiers().getFirst().equals(entry.tiers().getFirst())) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                // Copies the tier list so the returned entries cannot be changed through the
                // stored lists.
                out.add(new CompactEntry(List.copyOf(entry.tiers()),
                        Math.min(entry.units(), CAPACITY_BASE)));
            }
        }
        return List.copyOf(out);
    }

    /**
     * Drops pools that reached zero units. If none remain, the component is removed entirely, so
     * an empty cell carries no contents data.
     */
    private static void store(ItemStack cell, List<CompactEntry> pools) {
        ArrayList<CompactEntry> kept = new ArrayList<>(pools.size());
        for (CompactEntry entry : pools) {
            if (entry.units() > 0L) kept.add(entry);
        }
        if (kept.isEmpty()) cell.remove(ModItems.COMPACT_CONTENTS);
        else cell.set(ModItems.COMPACT_CONTENTS, kept.stream().map(entry -> new CompactPool(entry.tiers(), entry.units())).toList());
    }

    /**
     * Breaks each pool into whole items greedily, from the highest tier down. With a STEP of 9 and
     * 100 units: the top tier (worth 81) gives 1, leaving 19; the middle tier (worth 9) gives 2,
     * leaving 1; the base tier gives 1.
     */
    public static List<StoredEntry> entries(ItemStack cell) {
        List<CompactEntry> pools = pools(cell);
        if (pools.isEmpty()) return List.of();
        ArrayList<StoredEntry> out = new ArrayList<>(pools.size() * CompactFamily.MAX_TIERS);
        for (CompactEntry pool : pools) {
            long left = pool.units();
            for (int tier = pool.tiers().size() - 1; tier >= 0 && left > 0L; tier--) {
                long worth = pool.multiplier(tier);
                long whole = left / worth;
                if (whole > 0L) {
                    out.add(new StoredEntry(pool.tiers().get(tier), whole));
                    left -= whole * worth;
                }
            }
        }
        return out;
    }

    /**
     * Reports how many of this tier the whole pool could pay for, not the greedy breakdown. For
     * example, 100 units at a worth of 9 gives 11. Counts for different tiers of one pool overlap.
     */
    public static long countOf(ItemStack cell, StoredVariant variant) {
        for (CompactEntry pool : pools(cell)) {
            int tier = pool.tiers().indexOf(variant);
            if (tier >= 0) return pool.units() / pool.multiplier(tier);
        }
        return 0L;
    }

    public static int usedTypes(ItemStack cell) {
        return pools(cell).size();
    }

    /**
     * Sums item counts from the greedy breakdown, so the result is not a unit total.
     */
    public static long totalStored(ItemStack cell) {
        long total = 0L;
        for (StoredEntry entry : entries(cell)) total += entry.count();
        return total;
    }

    /**
     * Inserts only the largest whole number of stack units that fits in the
     * family pool. The caller's stack is shrunk by exactly that amount.
     */
    public static long insert(Level level, ItemStack cell, ItemStack stack, boolean allowNewType) {
        if (stack.isEmpty() || !(cell.getItem() instanceof CompactingCellItem)) return 0L;
        StoredVariant variant = StoredVariant.of(stack);
        CompactFamily family = CompactFamily.of(level, variant);
        if (family.isEmpty()) return 0L;
        long worth = family.unitsOf(variant);
        if (worth <= 0L) return 0L;

        // pools returns an immutable list, so a mutable copy is needed before adding or replacing
        // entries.
        ArrayList<CompactEntry> pools = new ArrayList<>(pools(cell));
        int found = -1;
        for (int i = 0; i < pools.size(); i++) {
            CompactEntry pool = pools.get(i);
            // Pools are matched by base tier. If the stored tier list differs from the family's
            // current one, insertion is refused rather than mixing unit scales.
            if (pool.tiers().getFirst().equals(family.base())) {
                if (!pool.tiers().equals(family.tiers())) return 0L;
                found = i;
                break;
            }
        }
        if (found < 0) {
            // A new pool starts at 0 units. It is only created when new types are allowed and
            // fewer than FAMILIES pools exist.
            if (!allowNewType || pools.size() >= FAMILIES) return 0L;
            pools.add(new CompactEntry(family.tiers(), 0L));
            found = pools.size() - 1;
        }

        CompactEntry pool = pools.get(found);
        long room = CAPACITY_BASE - pool.units();
        if (room <= 0L) return 0L;
        // Integer division admits only whole items. For example, 100 units of room at a worth of
        // 81 admits 1 item.
        long units = Math.min(stack.getCount(), room / worth);
        if (units <= 0L) return 0L;
        pools.set(found, new CompactEntry(pool.tiers(), pool.units() + units * worth));
        store(cell, pools);
        // The cast cannot overflow because units never exceeds stack.getCount().
        stack.shrink((int) units);
        return units;
    }

    /**
     * Removes whole stack units from the persistent family pool.
     */
    public static long extract(ItemStack cell, StoredVariant variant, long amount) {
        // Extraction needs no family lookup; the tier index inside the stored pool gives the
        // item's worth.
        if (amount <= 0L || !(cell.getItem() instanceof CompactingCellItem)) return 0L;
        long available = countOf(cell, variant);
        if (available <= 0L) return 0L;
        ArrayList<CompactEntry> pools = new ArrayList<>(pools(cell));
        for (int i = 0; i < pools.size(); i++) {
            CompactEntry pool = pools.get(i);
            int tier = pool.tiers().indexOf(variant);
            if (tier < 0) continue;
            long worth = pool.multiplier(tier);
            // available already reflects the pool's units / worth, so take × worth normally fits
            // within the pool.
            long take = Math.min(amount, available);
            long cost = take * worth;
            if (cost > pool.units()) return 0L;
            pools.set(i, new CompactEntry(pool.tiers(), pool.units() - cost));
            // Writing back through store removes the pool once its units reach zero.
            store(cell, pools);
            return take;
        }
        return 0L;
    }

    @Override
    public Item getPolymerItem(ItemStack stack, PacketContext context) {
        // Clients with pack visuals see paper carrying the custom model; otherwise a cyan dye
        // stands in.
        return UiAssets.packItemVisuals(context)
                ? Items.PAPER
                : Items.DYE.pick(DyeColor.CYAN);
    }

    @Override
    public Identifier getPolymerItemModel(ItemStack stack, PacketContext context, HolderLookup.Provider lookup) {
        // Returns null when no pack visuals apply, so the vanilla item's own model is shown.
        return UiAssets.packItemVisuals(context) ? model : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay tooltipDisplay, Consumer<Component> tooltip,
                                TooltipFlag type) {
        // The header shows used versus maximum families. Each line shows the base tier's name with
        // raw base units, grouped using the root locale.
        List<CompactEntry> pools = pools(stack);
        tooltip.accept(Component.literal("Compacting — " + pools.size() + " / " + FAMILIES + " families")
                .withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.literal("Stores a whole nugget/ingot/block family as one pool")
                .withStyle(ChatFormatting.DARK_GRAY));
        for (CompactEntry pool : pools) {
            tooltip.accept(Component.literal(pool.tiers().getFirst().toStack(1).getHoverName().getString()
                            + " ×" + String.format(Locale.ROOT, "%,d", pool.units()))
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
