// Stand-in for Minecraft: what a level exposes of its recipes (the server's is the RecipeManager).
package net.minecraft.world.item.crafting;

/**
 * Empty here; Minecraft's declares lookups for recipe property sets and stonecutter recipes.
 */
public interface RecipeAccess {
}
