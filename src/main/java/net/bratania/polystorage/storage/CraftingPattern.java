package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Fixed-shape crafting pattern. The pattern keeps the full 3x3 ingredient layout (blank = empty
 * slot) rather than a collapsed list, so it can be turned straight back into a
 * {@link CraftingInput}. The result is stored as a template together with its count.
 */
public record CraftingPattern(List<StoredVariant> inputs, StoredVariant result, int resultCount) implements NetworkPattern {

    /** 3x3 grid slot count. */
    public static final int GRID_SIZE = 9;
    /** Grid side, for mapping row/column to a slot index. */
    private static final int GRID_WIDTH = 3;

    /**
     * Decoding runs the compact constructor, so a stored grid of any length comes back as 9 slots.
     */
    public static final Codec<CraftingPattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StoredVariant.CODEC.listOf().fieldOf("inputs").forGetter(CraftingPattern::inputs),
            StoredVariant.CODEC.fieldOf("result").forGetter(CraftingPattern::result),
            Codec.INT.fieldOf("count").forGetter(CraftingPattern::resultCount)
    ).apply(instance, CraftingPattern::new));

    /** Compact constructor forcing a full {@link #GRID_SIZE}-slot grid of non-null ingredient slots. */
    public CraftingPattern {
        inputs = normalizeInputs(inputs);
        // A null result becomes blank, so result is never null.
        result = result == null ? StoredVariant.blank() : result;
    }

    /** Pads or trims to exactly {@link #GRID_SIZE} non-null slots, replacing nulls with blanks. */
    private static List<StoredVariant> normalizeInputs(List<StoredVariant> raw) {
        List<StoredVariant> out = new ArrayList<>(GRID_SIZE);
        if (raw != null) {
            // Entries past slot 9 are dropped, and the loop below pads a short list with blanks.
            for (int i = 0; i < raw.size() && out.size() < GRID_SIZE; i++) {
                StoredVariant variant = raw.get(i);
                out.add(variant == null ? StoredVariant.blank() : variant);
            }
        }
        while (out.size() < GRID_SIZE) out.add(StoredVariant.blank());
        // The copy is immutable and rejects nulls, which have already been replaced.
        return List.copyOf(out);
    }

    /** Ingredient multiset with counts, blanks excluded. */
    public Map<StoredVariant, Integer> ingredients() {
        // Keeps first-appearance grid order; repeats add up, e.g. eight identical cells give a
        // count of 8.
        LinkedHashMap<StoredVariant, Integer> counts = new LinkedHashMap<>();
        for (StoredVariant ingredient : inputs) {
            if (!ingredient.isBlank()) counts.merge(ingredient, 1, Integer::sum);
        }
        return counts;
    }

    @Override
    public Map<StoredVariant, Long> ingredientsFor(long items) {
        LinkedHashMap<StoredVariant, Long> needed = new LinkedHashMap<>();
        // A zero or negative quantity needs nothing.
        if (items <= 0) return needed;
        for (var entry : ingredients().entrySet()) {
            // Per-slot count times items, clamped at Long.MAX_VALUE so huge requests never wrap
            // negative.
            needed.merge(entry.getKey(), saturatingMul(entry.getValue(), items), CraftingPattern::saturatingAdd);
        }
        return needed;
    }

    private static long saturatingAdd(long a, long b) {
        try {
            return Math.addExact(a, b);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    private static long saturatingMul(long a, long b) {
        try {
            return Math.multiplyExact(a, b);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    /** The ingredient grid as a 3x3 {@link CraftingInput} ready for {@link CraftingRecipe#assemble}. */
    public CraftingInput toInput() {
        List<ItemStack> grid = new ArrayList<>(GRID_SIZE);
        for (StoredVariant ingredient : inputs) {
            // Blank slots become EMPTY; filled slots hold one item each.
            grid.add(ingredient.isBlank() ? ItemStack.EMPTY : ingredient.toStack(1));
        }
        // Always a full 3x3 grid, whatever the size of the input it was encoded from.
        return CraftingInput.of(GRID_WIDTH, GRID_WIDTH, grid);
    }

    /**
     * Captures a pattern from a crafting input plus the recipe it resolved to. Each cell of the input
     * is placed at the same row and column of a full {@link #GRID_SIZE}-slot layout, with all other
     * cells left blank.
     */
    public static Optional<CraftingPattern> encode(CraftingInput input, RecipeHolder<CraftingRecipe> recipe) {
        // The recipe's assembled output decides the result; an empty one gives no pattern.
        ItemStack assembled = recipe.value().assemble(input);
        if (assembled.isEmpty()) return Optional.empty();
        List<StoredVariant> inputs = new ArrayList<>(GRID_SIZE);
        for (int i = 0; i < GRID_SIZE; i++) inputs.add(StoredVariant.blank());
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                // Reads the input row by row at its own width and writes the same row and column
                // into the 3-wide grid; e.g. cell (1, 1) of a 2x2 input (index 3) goes to slot 4.
                ItemStack stack = input.getItem(x + y * input.width());
                if (!stack.isEmpty()) inputs.set(x + y * GRID_WIDTH, StoredVariant.of(stack));
            }
        }
        return Optional.of(new CraftingPattern(inputs, StoredVariant.of(assembled), assembled.getCount()));
    }

    /**
     * Re-checks a stored pattern against the live recipes. Returns the pattern with the recipe's true
     * output, or empty when nothing matches.
     */
    public static Optional<CraftingPattern> validate(CraftingPattern pattern, Level level) {
        if (!(level.recipeAccess() instanceof RecipeManager recipes)) return Optional.empty();
        CraftingInput input = pattern.toInput();
        // The stored grid is matched again against the current recipes, which may differ from
        // those present at encoding.
        RecipeHolder<CraftingRecipe> recipe = recipes.getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        if (recipe == null) return Optional.empty();
        ItemStack assembled = recipe.value().assemble(input);
        if (assembled.isEmpty()) return Optional.empty();
        // Keeps the stored grid but takes the result and count from the live recipe.
        return Optional.of(new CraftingPattern(pattern.inputs(), StoredVariant.of(assembled), assembled.getCount()));
    }
}
