/*
 * Indexes crafting recipes by the item that each one's first display resolves to, so a caller can
 * look up which recipes make an item. recipesFor asks index for the map. index reuses the cached
 * map while the level's recipe access is the same RecipeManager it was built for, and otherwise
 * rebuilds it under the class lock. A level whose recipe access is not a RecipeManager gets an
 * empty list.
 */
package net.bratania.polystorage.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bratania.polystorage.PolyStorage;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.Level;

/**
 * Crafting-recipe index for the recipe browser: which recipes can produce a
 * given item. Built once from the {@code RecipeManager} and rebuilt only when
 * the level's recipe manager instance changes.
 */
public final class RecipeIndex {

    /**
     * Shared cache, paired with builtFor; both are only written together inside the class lock.
     */
    private static volatile Map<Item, List<RecipeHolder<CraftingRecipe>>> byOutput;
    private static volatile RecipeManager builtFor;

    private RecipeIndex() {}

    /** Crafting recipes whose displayed output item is {@code result} (possibly empty). */
    public static List<RecipeHolder<CraftingRecipe>> recipesFor(Level level, Item result) {
        Map<Item, List<RecipeHolder<CraftingRecipe>>> index = index(level);
        if (index == null) return List.of();
        return index.getOrDefault(result, List.of());
    }

    private static Map<Item, List<RecipeHolder<CraftingRecipe>>> index(Level level) {
        if (!(level.recipeAccess() instanceof RecipeManager manager)) return null;
        Map<Item, List<RecipeHolder<CraftingRecipe>>> cached = byOutput;
        // Lock-free fast path: a matching manager reference means the cached map is current.
        if (cached != null && builtFor == manager) return cached;
        synchronized (RecipeIndex.class) {
            // Re-checked under the lock so threads that queued behind a rebuild reuse its result
            // instead of building again.
            if (byOutput == null || builtFor != manager) {
                byOutput = build(manager, level);
                builtFor = manager;
            }
            return byOutput;
        }
    }

    private static Map<Item, List<RecipeHolder<CraftingRecipe>>> build(RecipeManager manager, Level level) {
        Map<Item, List<RecipeHolder<CraftingRecipe>>> map = new HashMap<>();
        int recipes = 0;
        ContextMap context = SlotDisplayContext.fromLevel(level);
        for (RecipeHolder<?> holder : manager.getRecipes()) {
            if (!(holder.value() instanceof CraftingRecipe)) continue;
            @SuppressWarnings("unchecked")
            RecipeHolder<CraftingRecipe> crafting = (RecipeHolder<CraftingRecipe>) holder;
            Item result;
            try {
                List<RecipeDisplay> displays = crafting.value().display();
                if (displays.isEmpty()) continue;
                // Only the first display is used, so each recipe is filed under at most one output
                // item.
                ItemStack stack = displays.getFirst().result().resolveForFirstStack(context);
                if (stack.isEmpty()) continue;
                result = stack.getItem();
            } catch (Throwable t) {
                // A recipe with an unresolvable display is just left out of the index.
                continue;
            }
            map.computeIfAbsent(result, k -> new ArrayList<>()).add(crafting);
            recipes++;
        }
        // Each list and the outer map are made unmodifiable, so callers of recipesFor cannot alter
        // the shared cache.
        map.replaceAll((k, v) -> List.copyOf(v));
        PolyStorage.LOGGER.info("Recipe browser index: {} crafting recipes across {} outputs", recipes, map.size());
        return Map.copyOf(map);
    }
}
