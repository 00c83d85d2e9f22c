package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * A machine processing recipe, encoded from one input and one fuel slot:
 * <ul>
 *     <li><b>Smelt/blast/smoke</b> — each input needs {@code cookTicks} of fuel
 *         burn time; {@code ceil(times * cookTicks / fuelBurnTicks)} fuel items
 *         cover {@code times} inputs.</li>
 *     <li><b>Brew</b> — the fuel slot holds the brewing ingredient; one job
 *         turns 3 input bottles into 3 results with one ingredient, and one
 *         blaze powder is reserved per 20 jobs, rounded up.</li>
 * </ul>
 */
public record ProcessPattern(
    MachineKind machine,
    StoredVariant input,
    StoredVariant fuel,
    StoredVariant result,
    int resultCount,
    int fuelBurnTicks,
    int cookTicks
) implements NetworkPattern {
    public static final Codec<ProcessPattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        MachineKind.CODEC.fieldOf("machine").forGetter(ProcessPattern::machine),
        StoredVariant.CODEC.fieldOf("input").forGetter(ProcessPattern::input),
        StoredVariant.CODEC.fieldOf("fuel").forGetter(ProcessPattern::fuel),
        StoredVariant.CODEC.fieldOf("result").forGetter(ProcessPattern::result),
        Codec.INT.fieldOf("count").forGetter(ProcessPattern::resultCount),
        Codec.INT.fieldOf("burn").forGetter(ProcessPattern::fuelBurnTicks),
        Codec.INT.fieldOf("cook").forGetter(ProcessPattern::cookTicks)
    ).apply(instance, ProcessPattern::new));

    /** Blaze powder that brewing jobs need in addition to their ingredient. */
    public static final StoredVariant BLAZE_POWDER = StoredVariant.of(Items.BLAZE_POWDER, DataComponentPatch.EMPTY);

    /**
     * Null slots become blank, so later isBlank and toStack calls need no null checks.
     */
    public ProcessPattern {
        if (input == null) input = StoredVariant.blank();
        if (fuel == null) fuel = StoredVariant.blank();
        if (result == null) result = StoredVariant.blank();
    }

    @Override
    public Map<StoredVariant, Long> ingredientsFor(long times) {
        var needed = new LinkedHashMap<StoredVariant, Long>(3);
        // Zero or negative jobs need nothing.
        if (times <= 0) return needed;

        if (machine.isBrewing()) {
            // Example: 7 jobs need 21 input bottles, 7 ingredients and 1 blaze powder.
            needed.merge(input, saturatingMul(times, MachineKind.BREW_BOTTLES), ProcessPattern::saturatingAdd);
            // merge rather than put, so an input that equals the fuel adds up instead of being
            // overwritten.
            needed.merge(fuel, times, ProcessPattern::saturatingAdd);
            long powder = brewPowderNeeded(times);
            if (powder > 0) needed.merge(BLAZE_POWDER, powder, ProcessPattern::saturatingAdd);
            return needed;
        }
        needed.merge(input, times, ProcessPattern::saturatingAdd);
        // Only fuel for the current needs
        long fuelItems = fuelNeeded(times);
        if (fuelItems > 0) needed.merge(fuel, fuelItems, ProcessPattern::saturatingAdd);
        return needed;
    }

    /**
     * Blaze powder for {@code times} brews: one per 20 brews, rounded up.
     * Powder already partly used in a stand is not counted, so this may
     * over-estimate but never under-estimate.
     */
    public long brewPowderNeeded(long times) {
        if (times <= 0) return 0;
        long whole = times / MachineKind.BREW_OPS_PER_POWDER;
        // Example: 21 brews give 1 with remainder 1, so 2 powder.
        return times % MachineKind.BREW_OPS_PER_POWDER == 0 ? whole : saturatingAdd(whole, 1);
    }

    /** Cook ticks per operation, at least 1. */
    public int effectiveCookTicks() {
        return Math.max(1, cookTicks);
    }

    /** Fuel items needed for {@code times} ops, rounded up; 0 without ops or burn time. */
    public long fuelNeeded(long times) {
        if (times <= 0 || fuelBurnTicks <= 0) return 0;

        // Saturates before dividing, so huge job counts give a large positive fuel count instead
        // of a negative one.
        long totalTicks = saturatingMul(times, effectiveCookTicks());
        long whole = totalTicks / fuelBurnTicks;

        return totalTicks % fuelBurnTicks == 0 ? whole : saturatingAdd(whole, 1);
    }

    /**
     * The other direction: how many inputs {@code fuelItems} fuel items cover,
     * rounded down so the estimate never over-commits. The multiplication
     * saturates instead of wrapping negative.
     */
    public long inputsCoveredBy(long fuelItems) {
        if (fuelItems <= 0 || fuelBurnTicks <= 0) return 0;
        // Example: 3 fuel items at burn 1600 and cook 200 cover 24 inputs.
        return saturatingMul(fuelItems, fuelBurnTicks) / effectiveCookTicks();
    }

    /** The input stack the matching recipe is looked up with. */
    public SingleRecipeInput toInput() {
        return new SingleRecipeInput(input.toStack(1));
    }

    /** Re-derives a pattern from the current recipes; empty when it no longer matches. */
    public static Optional<ProcessPattern> validate(ProcessPattern raw, Level level) {
        // The stored result, counts and ticks are discarded; everything is derived again from the
        // current recipes.
        if (raw.machine() == null || raw.input().isBlank() || raw.fuel().isBlank()) return Optional.empty();
        return derive(raw.machine(), raw.input(), raw.fuel(), level);
    }

    /**
     * Encode from the two slots. Smelt/blast/smoke derive the recipe
     * and tick values from the live registries; brewing derives the mix
     * from {@code Level#potionBrewing()}.
     */
    public static Optional<ProcessPattern> encode(MachineKind machine, ItemStack input, ItemStack fuel, Level level) {
        if (machine == null || input.isEmpty() || fuel.isEmpty()) return Optional.empty();
        return derive(machine, StoredVariant.of(input), StoredVariant.of(fuel), level);
    }

    private static Optional<ProcessPattern> deriveBrewing(StoredVariant input, StoredVariant ingredient, Level level) {
        var potionStack = input.toStack(1);
        var ingredientStack = ingredient.toStack(1);
        var brewing = level.potionBrewing();
        if (!brewing.hasMix(potionStack, ingredientStack)) return Optional.empty();
        // mix takes the ingredient first, while hasMix takes the potion first.
        var mixed = brewing.mix(ingredientStack, potionStack);
        // A mix that returns its own input would make a pattern that needs its own result, so it
        // is rejected.
        if (mixed.isEmpty() || StoredVariant.of(mixed).equals(input)) return Optional.empty();

        // fuelBurnTicks is set to 1. ingredientsFor never reads it for brewing, because it takes
        // the brewing branch.
        return Optional.of(new ProcessPattern(MachineKind.BREWING_STAND, input, ingredient, StoredVariant.of(mixed), MachineKind.BREW_BOTTLES, 1, MachineKind.BREWING_STAND.cookTicks()));
    }

    @SuppressWarnings("unchecked")
    private static Optional<ProcessPattern> derive(MachineKind machine, StoredVariant input, StoredVariant fuel, Level level) {
        if (machine.isBrewing()) return deriveBrewing(input, fuel, level);
        if (!(level.recipeAccess() instanceof RecipeManager recipes)) return Optional.empty();
        var fuelStack = fuel.toStack(1);
        // Smokers and blast furnaces burn each fuel item for half its furnace time.
        int burn = level.fuelValues().burnDuration(fuelStack) / (machine == MachineKind.FURNACE ? 1 : 2);
        if (burn <= 0) return Optional.empty();

        var recipeInput = new SingleRecipeInput(input.toStack(1));
        // The cast holds because brewing returned earlier, so recipeType is non-null here.
        var match = recipes.getRecipeFor((RecipeType<AbstractCookingRecipe>) machine.recipeType(), recipeInput, level).orElse(null);
        if (match == null) return Optional.empty();
        var assembled = match.value().assemble(recipeInput);
        if (assembled.isEmpty()) return Optional.empty();

        // A zero or negative recipe cooking time counts as 1.
        int cook = Math.max(1, match.value().cookingTime());
        return Optional.of(new ProcessPattern(machine, input, fuel, StoredVariant.of(assembled), assembled.getCount(), burn, cook));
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
}
