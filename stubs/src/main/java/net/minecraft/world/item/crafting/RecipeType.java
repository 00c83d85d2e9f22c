// Stand-in for Minecraft: the kinds of recipe (crafting table, furnace, smoker, blast furnace).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");
    RecipeType<BlastingRecipe> BLASTING = register("blasting");
    RecipeType<SmokingRecipe> SMOKING = register("smoking");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        // Creates the type without adding it to the game's recipe type registry.
        return simple(name);
    }

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<T>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
