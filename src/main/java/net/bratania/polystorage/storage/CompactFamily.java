package net.bratania.polystorage.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bratania.polystorage.PolyStorage;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A reversible 9x compaction chain. The tiers run from the base item up through consecutive
 * compaction recipes, each exactly 9x the one below, with every step confirmed to round-trip both
 * ways: the higher item must craft back to exactly 9 of the item below. The multipliers are
 * therefore exactly 1 / 9 / 81, so one unit equals one base item.
 *
 * Recipes are looked up through the level's RecipeManager and the results are cached per item; the
 * cache is cleared whenever a different RecipeManager is seen. Only items without components take
 * part, and at most {@link #MAX_TIERS} tiers are built.
 */
public final class CompactFamily {

    /** Units of a lower tier per unit of the tier directly above it. */
    public static final long STEP = 9L;

    /** Base plus up to two compressed tiers (multipliers 1 / 9 / 81). */
    public static final int MAX_TIERS = 3;

    /**
     * Shared empty result: isEmpty() is true and base() throws on it.
     */
    private static final CompactFamily NONE = new CompactFamily(List.of(), List.of());

    /**
     * Keyed by Item alone, which holds only because items with components are turned away before
     * the lookup.
     */
    private static final Map<Item, CompactFamily> CACHE = new ConcurrentHashMap<>();
    /**
     * volatile so the double-checked reset below sees the newest manager without taking the lock.
     */
    private static volatile RecipeManager builtFor;

    /** Tiers from most basic (index 0) to most compressed. */
    private final List<StoredVariant> tiers;
    /** Base units one item of the matching tier is worth, same indexing as {@link #tiers}. */
    private final List<Long> multipliers;

    private CompactFamily(List<StoredVariant> tiers, List<Long> multipliers) {
        this.tiers = tiers;
        this.multipliers = multipliers;
    }

    public List<StoredVariant> tiers() {
        return tiers;
    }

    public List<Long> multipliers() {
        return multipliers;
    }

    /** True when the item has no compaction chain. */
    public boolean isEmpty() {
        return tiers.isEmpty();
    }

    public StoredVariant base() {
        // Throws on an empty family, so check isEmpty() first.
        return tiers.getFirst();
    }

    /** Units one of this variant is worth, or 0 when it is not part of the chain. */
    public long unitsOf(StoredVariant variant) {
        int index = tiers.indexOf(variant);
        // The index doubles as the exponent of 9, e.g. tier 2 is worth 81 base units.
        return index < 0 ? 0L : multipliers.get(index);
    }

    /** The family containing this item, {@link #NONE} when it is not compactable (or recipes unavailable). */
    public static CompactFamily of(Level level, StoredVariant variant) {
        if (variant.isBlank()) return NONE;
        if (!(level.recipeAccess() instanceof RecipeManager recipes)) return NONE;
        // Items carrying components are never compacted, so they never share a unit pool with the plain item.
        if (!variant.getComponents().isEmpty()) return NONE;
        // A different RecipeManager instance invalidates every cached result, so the cache is
        // cleared once under the lock.
        if (builtFor != recipes) {
            synchronized (CompactFamily.class) {
                if (builtFor != recipes) {
                    CACHE.clear();
                    builtFor = recipes;
                }
            }
        }
        // NONE results are cached as well, so an item that does not compact is not looked up again
        // until the manager changes.
        return CACHE.computeIfAbsent(variant.getItem(), item -> resolve(level, recipes, variant));
    }

    private static CompactFamily resolve(Level level, RecipeManager recipes, StoredVariant variant) {
        try {
            // Walk down to the family base: while the variant reverse-maps to a cheaper one, drop.
            StoredVariant base = variant;
            // At most MAX_TIERS - 1 steps down, enough to reach the base from the top of a
            // three-tier chain while stopping any endless loop.
            for (int i = 0; i < MAX_TIERS - 1; i++) {
                StoredVariant down = reversibleDown(level, recipes, base);
                if (down == null) break;
                base = down;
            }
            // Build the chain upward; `contains` stops a recipe cycle from adding a tier twice.
            List<StoredVariant> tiers = new ArrayList<>(MAX_TIERS);
            tiers.add(base);
            StoredVariant cursor = base;
            while (tiers.size() < MAX_TIERS) {
                StoredVariant up = reversibleUp(level, recipes, cursor);
                if (up == null || tiers.contains(up)) break;
                tiers.add(up);
                cursor = up;
            }
            // A base with no tier above it has no chain.
            if (tiers.size() < 2) return NONE;
            List<Long> multipliers = new ArrayList<>(tiers.size());
            long multiplier = 1;
            // Gives 1, 9, 81 for three tiers.
            for (int i = 0; i < tiers.size(); i++) {
                multipliers.add(multiplier);
                multiplier *= STEP;
            }
            return new CompactFamily(List.copyOf(tiers), Collections.unmodifiableList(multipliers));
        } catch (Throwable t) {
            PolyStorage.LOGGER.warn("Compaction family lookup failed for {}", variant.getItem(), t);
            return NONE;
        }
    }

    /** The next tier up when 9x this variant crafts to one bigger item that crafts back to exactly 9. */
    private static StoredVariant reversibleUp(Level level, RecipeManager recipes, StoredVariant base) {
        ItemStack upStack = craft(level, recipes, fill(base, 9), 3, 3);
        // Exactly one item must come out; a 3x3 recipe yielding 4 is not a compaction step.
        if (upStack.isEmpty() || upStack.getCount() != 1) return null;
        StoredVariant up = StoredVariant.of(upStack);
        // The bigger item must differ from the smaller one and carry no components, like every
        // tier.
        if (up.equals(base) || !up.getComponents().isEmpty()) return null;
        ItemStack backStack = craft(level, recipes, fill(up, 1), 1, 1);
        // The reverse craft must give exactly 9 of the same base, so the step round-trips with no
        // loss.
        return (!backStack.isEmpty() && backStack.getCount() == STEP && StoredVariant.of(backStack).equals(base)) ? up : null;
    }

    /** The next tier down when this variant crafts to nine of one cheaper item that crafts back to exactly 1. */
    private static StoredVariant reversibleDown(Level level, RecipeManager recipes, StoredVariant up) {
        ItemStack downStack = craft(level, recipes, fill(up, 1), 1, 1);
        if (downStack.isEmpty() || downStack.getCount() != STEP) return null;
        StoredVariant down = StoredVariant.of(downStack);
        if (down.equals(up) || !down.getComponents().isEmpty()) return null;
        ItemStack backStack = craft(level, recipes, fill(down, 9), 3, 3);
        return (!backStack.isEmpty() && backStack.getCount() == 1 && StoredVariant.of(backStack).equals(up)) ? down : null;
    }

    private static List<ItemStack> fill(StoredVariant variant, int slots) {
        List<ItemStack> stacks = new ArrayList<>(slots);
        // A separate single-item stack for each slot.
        for (int i = 0; i < slots; i++) stacks.add(variant.toStack(1));
        return stacks;
    }

    private static ItemStack craft(Level level, RecipeManager recipes, List<ItemStack> grid, int width, int height) {
        CraftingInput input = CraftingInput.of(width, height, grid);
        // No matching recipe gives EMPTY, which both callers treat as "no step".
        RecipeHolder<CraftingRecipe> recipe = recipes.getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        return recipe == null ? ItemStack.EMPTY : recipe.value().assemble(input);
    }
}
