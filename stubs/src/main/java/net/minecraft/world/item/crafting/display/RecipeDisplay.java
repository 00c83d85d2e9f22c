// Stand-in for Minecraft: how a recipe is shown (recipe book, recipe viewers).
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();

    SlotDisplay craftingStation();
}
