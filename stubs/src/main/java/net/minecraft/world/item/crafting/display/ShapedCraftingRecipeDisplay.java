// Stand-in for Minecraft: the display of a shaped crafting recipe (row-major ingredient slots).
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result, SlotDisplay craftingStation) implements RecipeDisplay {
    public ShapedCraftingRecipeDisplay {
        if (ingredients.size() != width * height) throw new IllegalArgumentException("Invalid shaped recipe display contents");
    }
}
