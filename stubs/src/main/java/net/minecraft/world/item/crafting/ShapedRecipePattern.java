// Stand-in for Minecraft: the grid layout of a shaped recipe, matched as-is or mirrored.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final int ingredientCount;
    private final boolean symmetrical;

    public ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients) {
        if (ingredients.size() != width * height) throw new IllegalArgumentException("Pattern size mismatch");
        this.width = width;
        this.height = height;
        this.ingredients = List.copyOf(ingredients);
        this.ingredientCount = (int) ingredients.stream().filter(Optional::isPresent).count();
        boolean mirror = true;
        for (int y = 0; y < height && mirror; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) {
                    mirror = false;
                    break;
                }
            }
        }
        this.symmetrical = mirror;
    }

    /** Builds a pattern from rows of key characters; a space is an empty slot. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        return of(key, List.of(pattern));
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        // Rows are used as written: unlike the game, this does not trim empty edge rows and
        // columns or reject key symbols that the pattern never uses.
        int height = pattern.size();
        int width = pattern.isEmpty() ? 0 : pattern.getFirst().length();
        List<Optional<Ingredient>> slots = new ArrayList<>(width * height);
        for (String row : pattern) {
            if (row.length() != width) throw new IllegalArgumentException("Pattern rows must be the same width");
            for (char c : row.toCharArray()) {
                if (c == ' ') {
                    slots.add(Optional.empty());
                } else {
                    Ingredient ingredient = key.get(c);
                    if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                    slots.add(Optional.of(ingredient));
                }
            }
        }
        return new ShapedRecipePattern(width, height, slots);
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount) return false;
        if (input.width() != width || input.height() != height) return false;
        if (!symmetrical && matches(input, true)) return true;
        return matches(input, false);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> ingredient = mirrored ? ingredients.get(width - x - 1 + y * width) : ingredients.get(x + y * width);
                ItemStack stack = input.getItem(x, y);
                if (ingredient.isPresent() ? !ingredient.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<Optional<Ingredient>> ingredients() {
        return ingredients;
    }
}
