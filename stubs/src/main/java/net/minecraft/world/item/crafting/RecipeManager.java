// Stand-in for Minecraft: the server's recipe book; finds the recipe matching an input.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class RecipeManager implements RecipeAccess {
    private RecipeMap recipes;

    /**
     * The recipes are handed in here, while the game's manager loads them from data packs on
     * reload.
     */
    public RecipeManager(RecipeMap recipes) {
        this.recipes = recipes;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.getRecipesFor(type, input, level).findFirst();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, ResourceKey<Recipe<?>> lastRecipe) {
        if (lastRecipe != null) {
            RecipeHolder<T> last = byKeyTyped(type, lastRecipe);
            if (last != null && last.value().matches(input, level)) return Optional.of(last);
        }
        return getRecipeFor(type, input, level);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, RecipeHolder<T> lastRecipe) {
        if (lastRecipe != null && lastRecipe.value().matches(input, level)) return Optional.of(lastRecipe);
        return getRecipeFor(type, input, level);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.byKey(key));
    }

    @SuppressWarnings("unchecked")
    private <T extends Recipe<?>> RecipeHolder<T> byKeyTyped(RecipeType<T> type, ResourceKey<Recipe<?>> key) {
        RecipeHolder<?> holder = recipes.byKey(key);
        return holder != null && holder.value().getType() == type ? (RecipeHolder<T>) holder : null;
    }

    /** Vanilla's per-block-entity lookup that remembers the last hit (furnaces use it). */
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            private ResourceKey<Recipe<?>> lastRecipe;

            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, net.minecraft.server.level.ServerLevel level) {
                Optional<RecipeHolder<T>> found = level.recipeAccess().getRecipeFor(type, input, level, lastRecipe);
                found.ifPresent(holder -> lastRecipe = holder.id());
                return found;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, net.minecraft.server.level.ServerLevel level);
    }
}
