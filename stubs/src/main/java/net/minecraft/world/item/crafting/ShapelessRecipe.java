// Stand-in for Minecraft: a crafting recipe whose ingredients may lie anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final List<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, List<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    /** Every non-empty grid stack must be taken by a distinct ingredient (a bipartite matching). */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>(ingredients.size());
        for (ItemStack stack : input.items()) if (!stack.isEmpty()) stacks.add(stack);
        int[] owner = new int[stacks.size()];
        java.util.Arrays.fill(owner, -1);
        for (int i = 0; i < ingredients.size(); i++) {
            if (!assign(i, stacks, owner, new boolean[stacks.size()])) return false;
        }
        return true;
    }

    private boolean assign(int ingredient, List<ItemStack> stacks, int[] owner, boolean[] seen) {
        for (int s = 0; s < stacks.size(); s++) {
            if (seen[s] || !ingredients.get(ingredient).test(stacks.get(s))) continue;
            seen[s] = true;
            if (owner[s] < 0 || assign(owner[s], stacks, owner, seen)) {
                owner[s] = ingredient;
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(new ShapelessCraftingRecipeDisplay(ingredients.stream().map(Ingredient::display).toList(),
                new SlotDisplay.ItemStackSlotDisplay(result), new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)));
    }
}
