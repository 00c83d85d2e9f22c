// Stand-in for Minecraft: the built-in data pack's recipes (a small vanilla subset), loaded by the server.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class VanillaRecipes {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    private VanillaRecipes() {}

    /** The server's recipe manager loaded with the vanilla set. */
    public static RecipeManager createManager() {
        return new RecipeManager(RecipeMap.create(all()));
    }

    public static List<RecipeHolder<?>> all() {
        VanillaRecipes r = new VanillaRecipes();
        // Crafting
        r.shapeless("oak_planks", CraftingBookCategory.BUILDING, stack(Items.OAK_PLANKS, 4), Ingredient.of(Items.OAK_LOG));
        r.shapeless("birch_planks", CraftingBookCategory.BUILDING, stack(Items.BIRCH_PLANKS, 4), Ingredient.of(Items.BIRCH_LOG));
        r.shaped("stick", CraftingBookCategory.MISC, stack(Items.STICK, 4), key('#', Ingredient.of(ItemTags.PLANKS)), "#", "#");
        r.shaped("crafting_table", CraftingBookCategory.MISC, stack(Items.CRAFTING_TABLE, 1), key('#', Ingredient.of(ItemTags.PLANKS)), "##", "##");
        r.shaped("chest", CraftingBookCategory.MISC, stack(Items.CHEST, 1), key('#', Ingredient.of(ItemTags.PLANKS)), "###", "# #", "###");
        // The game's furnace and brewing stand take the stone_crafting_materials tag, not only
        // cobblestone.
        r.shaped("furnace", CraftingBookCategory.MISC, stack(Items.FURNACE, 1), key('#', Ingredient.of(Items.COBBLESTONE)), "###", "# #", "###");
        r.shaped("smoker", CraftingBookCategory.MISC, stack(Items.SMOKER, 1),
                key('#', Ingredient.of(ItemTags.LOGS), 'X', Ingredient.of(Items.FURNACE)), " # ", "#X#", " # ");
        r.shaped("brewing_stand", CraftingBookCategory.MISC, stack(Items.BREWING_STAND, 1),
                key('B', Ingredient.of(Items.BLAZE_ROD), '#', Ingredient.of(Items.COBBLESTONE)), " B ", "###");
        r.shapeless("blaze_powder", CraftingBookCategory.MISC, stack(Items.BLAZE_POWDER, 2), Ingredient.of(Items.BLAZE_ROD));
        r.shaped("glass_bottle", CraftingBookCategory.MISC, stack(Items.GLASS_BOTTLE, 3), key('#', Ingredient.of(Items.GLASS)), "# #", " # ");
        r.shaped("iron_ingot_from_nuggets", CraftingBookCategory.MISC, stack(Items.IRON_INGOT, 1), key('#', Ingredient.of(Items.IRON_NUGGET)), "###", "###", "###");
        r.shapeless("iron_nugget", CraftingBookCategory.MISC, stack(Items.IRON_NUGGET, 9), Ingredient.of(Items.IRON_INGOT));
        r.shaped("iron_block", CraftingBookCategory.BUILDING, stack(Items.IRON_BLOCK, 1), key('#', Ingredient.of(Items.IRON_INGOT)), "###", "###", "###");
        r.shapeless("iron_ingot_from_iron_block", CraftingBookCategory.MISC, stack(Items.IRON_INGOT, 9), Ingredient.of(Items.IRON_BLOCK));
        // Cake: the milk buckets come back as empty buckets (crafting remainders).
        r.shaped("cake", CraftingBookCategory.MISC, stack(Items.CAKE, 1),
                key('A', Ingredient.of(Items.MILK_BUCKET), 'B', Ingredient.of(Items.SUGAR), 'C', Ingredient.of(Items.WHEAT), 'E', Ingredient.of(Items.EGG)),
                "AAA", "BEB", "CCC");
        // Cooking
        r.cooking("stone", Ingredient.of(Items.COBBLESTONE), Items.STONE, 0.1f, CookingBookCategory.BLOCKS, false, false);
        r.cooking("glass", Ingredient.of(Items.SAND), Items.GLASS, 0.1f, CookingBookCategory.BLOCKS, false, false);
        // The game's charcoal recipe takes the logs_that_burn tag rather than every log.
        r.cooking("charcoal", Ingredient.of(ItemTags.LOGS), Items.CHARCOAL, 0.15f, CookingBookCategory.MISC, false, false);
        r.cooking("iron_ingot_from_smelting_raw_iron", Ingredient.of(Items.RAW_IRON), Items.IRON_INGOT, 0.7f, CookingBookCategory.MISC, true, false);
        r.cooking("cooked_beef", Ingredient.of(Items.BEEF), Items.COOKED_BEEF, 0.35f, CookingBookCategory.FOOD, false, true);
        return List.copyOf(r.recipes);
    }

    private static ItemStack stack(ItemLike item, int count) {
        return new ItemStack(item, count);
    }

    private static Map<Character, Ingredient> key(Object... pairs) {
        Map<Character, Ingredient> key = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) key.put((Character) pairs[i], (Ingredient) pairs[i + 1]);
        return key;
    }

    private static ResourceKey<Recipe<?>> id(String name) {
        return ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace(name));
    }

    private void shaped(String name, CraftingBookCategory category, ItemStack result, Map<Character, Ingredient> key, String... pattern) {
        // Every recipe gets an empty group here, while the game groups some of them, such as the
        // planks recipes.
        recipes.add(new RecipeHolder<>(id(name), new ShapedRecipe("", category, ShapedRecipePattern.of(key, pattern), result)));
    }

    private void shapeless(String name, CraftingBookCategory category, ItemStack result, Ingredient... ingredients) {
        recipes.add(new RecipeHolder<>(id(name), new ShapelessRecipe("", category, result, List.of(ingredients))));
    }

    /** Smelting at 200 ticks, plus blasting or smoking at 100 ticks like vanilla's ore and food recipes. */
    private void cooking(String name, Ingredient input, ItemLike result, float xp, CookingBookCategory category, boolean blasting, boolean smoking) {
        recipes.add(new RecipeHolder<>(id(name), new SmeltingRecipe("", category, input, new ItemStack(result), xp, 200)));
        if (blasting) {
            recipes.add(new RecipeHolder<>(id(name.replace("_from_smelting_", "_from_blasting_")), new BlastingRecipe("", category, input, new ItemStack(result), xp, 100)));
        }
        if (smoking) {
            recipes.add(new RecipeHolder<>(id(name + "_from_smoking"), new SmokingRecipe("", category, input, new ItemStack(result), xp, 100)));
        }
    }
}
