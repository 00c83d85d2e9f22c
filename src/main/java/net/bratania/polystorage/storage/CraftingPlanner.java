package net.bratania.polystorage.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.bratania.polystorage.PolyStorage;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Turns "give me {@code amount} of {@code target}" into a list of pattern
 * steps, using what the network already holds plus the patterns' outputs.
 *
 * <p>Planning works on a simulated copy of the stock only; a plan is just
 * data until its steps are executed.
 */
public final class CraftingPlanner {
    private CraftingPlanner() {}

    /**
     * One job: run {@code pattern} this many times.
     *
     * <p>Steps are recorded ingredients first, then the step that consumes
     * them. Anything a step produces beyond what its consumer needed stays in
     * the planner's simulated stock and can feed later consumers.
     */
    public record Step(NetworkPattern pattern, long times) {}

    /**
     * The plan for one request. {@code missing} maps each variant the network
     * can neither stock nor produce to its shortfall; it is empty whenever
     * {@code feasible}.
     *
     * <p>{@code targetStepIndex} is the index of the target's own step in
     * {@code steps}, or -1 when there is none. The target is always crafted
     * for the full amount; ingredients are taken from stock first.
     */
    public record Plan(
        boolean feasible,
        List<Step> steps,
        Map<StoredVariant, Long> missing,
        boolean tooLarge,
        StoredVariant target,
        long amount,
        int targetStepIndex
    ) {

        /**
         * Total (pattern, times) applications across every step, saturating
         * at {@link Long#MAX_VALUE} instead of wrapping negative.
         */
        public long totalApplications() {
            return steps.stream().mapToLong(Step::times).reduce(0L, CraftingPlanner::saturatingAdd);
        }
    }

    /**
     * Plan {@code amount} of {@code target}. The target is crafted in full;
     * ingredients are drawn from stock before they are crafted.
     * {@code stock} is never mutated — planning runs on a copy.
     */
    public static Plan plan(Map<StoredVariant, Long> stock, Map<StoredVariant, NetworkPattern> byOutput, StoredVariant target, long amount) {
        var solver = new Solver(stock, byOutput);
        // The target is planned at depth 0 without drawing from stock, so its step always exists
        // when it can be crafted and targetStepIndex gets set.
        solver.produce(target, amount, 0, false);

        // A plan is feasible only when nothing is missing and the step cap was not hit; after an
        // abort, steps and missing hold whatever was gathered before it.
        return new Plan(solver.missing.isEmpty() && !solver.tooLarge, solver.steps, solver.missing, solver.tooLarge, target, amount, solver.targetStepIndex);
    }

    /** Total pattern applications beyond which a plan is abandoned as too large. */
    private static final long MAX_TOTAL = PolyStorage.CRAFT_MAX_STEPS;

    /**
     * Depth-first planner over a simulated stock. Every step is appended after the steps for its
     * ingredients.
     */
    private static final class Solver {
        private final Map<StoredVariant, Long> pool;
        private final Map<StoredVariant, NetworkPattern> byOutput;
        private final List<Step> steps = new ArrayList<>();
        private final LinkedHashMap<StoredVariant, Long> missing = new LinkedHashMap<>();
        private final HashSet<StoredVariant> inProgress = new HashSet<>();
        private long totalSteps;
        private boolean tooLarge;
        private int targetStepIndex = -1;

        Solver(Map<StoredVariant, Long> stock, Map<StoredVariant, NetworkPattern> byOutput) {
            // A private copy, so the caller's stock map is never changed by planning.
            this.pool = new HashMap<>(stock);
            this.byOutput = byOutput;
        }

        /**
         * Ingredients always draw from the pool first; only the target skips that.
         */
        void produce(StoredVariant variant, long need, int depth) {
            produce(variant, need, depth, true);
        }

        /**
         * @param drawFromStock false for the target: the caller asked to CRAFT
         *   the full {@code need} (their "10 planks" is the batch size, not 10
         *   more than what storage already holds), so the target's jobs must
         *   exist even when storage can cover it all.
         */
        void produce(StoredVariant variant, long need, int depth, boolean drawFromStock) {
            if (tooLarge) return;
            if (drawFromStock) {
                long have = pool.getOrDefault(variant, 0L);
                // Negative pool entries count as zero. Example: have 5, need 8 gives take 5,
                // leaving need 3 to craft.
                long take = Math.min(need, Math.max(0L, have));
                if (take > 0) {
                    pool.put(variant, have - take);
                    need -= take;
                }
            }
            // Also covers a zero or negative request, which records nothing.
            if (need <= 0) return;

            var pattern = byOutput.get(variant);
            // Leaf node: needing this itself means it's missing from the network.
            // Surplus from a previous job step stays in the pool for use by other consumers.
            if (pattern == null) {
                // Repeated shortfalls of the same variant add up, saturating rather than wrapping.
                missing.merge(variant, need, CraftingPlanner::saturatingAdd);
                return;
            }
            // A recipe cycle (A needs B, which needs A) or a too deep chain would blow the stack:
            // treat the variant as unobtainable and let the UI name it instead of crashing.
            if (depth > PolyStorage.CRAFT_MAX_DEPTH || inProgress.contains(variant)) {
                missing.merge(variant, need, CraftingPlanner::saturatingAdd);
                return;
            }

            // A result count of zero or less counts as 1, so ceilDiv never divides by zero.
            long perCraft = Math.max(1, pattern.resultCount());
            // Example: need 10 and 4 per craft gives 3 jobs making 12, so 2 go back to the pool
            // below.
            long times = ceilDiv(need, perCraft);
            // Counted before recursing, so a huge ingredient tree aborts early. Saturation keeps
            // an overflow from wrapping below MAX_TOTAL.
            totalSteps = saturatingAdd(totalSteps, times);
            if (totalSteps > MAX_TOTAL) {
                tooLarge = true;
                return;
            }

            // Marked while its ingredients are planned, so a cycle back to it hits the check
            // above. It is unmarked afterwards so a sibling branch may still craft it.
            inProgress.add(variant);
            for (var ingredient : pattern.ingredientsFor(times).entrySet()) {
                produce(ingredient.getKey(), ingredient.getValue(), depth + 1);
                // Stop at once. Steps recorded so far stay, but the plan is reported as not
                // feasible.
                if (tooLarge) break;
            }
            inProgress.remove(variant);
            if (tooLarge) return;

            // Whole batches are crafted; what exceeds the need stays in the pool
            // for other consumers.
            long produced = saturatingMul(times, perCraft);
            // Surplus is produced minus need. For the target, need is the full requested amount,
            // because stock was not drawn.
            pool.merge(variant, produced - need, CraftingPlanner::saturatingAdd);
            steps.add(new Step(pattern, times));
            // Only the target call runs at depth 0.
            if (depth == 0) targetStepIndex = steps.size() - 1;
        }
    }

    /**
     * Craft one job of the pattern natively.
     * The recipe is looked up live, one of each input is extracted from the
     * nodes, and output and remainders are deposited into the nodes;
     * {@code overflow} takes whatever the network cannot store. Returns the
     * result count crafted, or -1 when no recipe matches, the result is empty
     * or an input could not be extracted.
     *
     * <p>When an extract fails, the inputs already taken are put back, so no
     * items are lost. Remainders are deposited after the inputs are consumed
     * and are not rolled back.
     */
    public static long craftOneStep(List<StorageNode> nodes, CraftingPattern pattern, Level level, Consumer<ItemStack> overflow) {
        return craftOne(nodes, pattern, level, overflow);
    }

    private static long craftOne(
        List<StorageNode> nodes,
        CraftingPattern pattern,
        Level level,
        Consumer<ItemStack> overflow
    ) {
        var input = pattern.toInput();
        // Without a RecipeManager, such as a client-side level, nothing can be crafted.
        if (!(level.recipeAccess() instanceof RecipeManager recipes)) return -1;
        var match = recipes.getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        if (match == null) return -1;
        var output = match.value().assemble(input);
        if (output.isEmpty()) return -1;
        long madeCount = output.getCount();
        // Remainders come from the pattern's input grid, computed before any item is extracted.
        var remainders = match.value().getRemainingItems(input);

        var consumed = new ArrayList<StoredVariant>(CraftingPattern.GRID_SIZE);
        boolean committed = false;
        try {
            for (var variant : pattern.inputs()) {
                if (variant.isBlank()) continue;
                // A short extract aborts the job; the finally block returns what was already
                // taken.
                if (StorageNetwork.extract(nodes, variant, 1L) < 1L) return -1;
                consumed.add(variant);
            }
            // Set only after every input was extracted, so any earlier return or exception
            // triggers the rollback.
            committed = true;
            // Inputs are final now: a deposit failure from here cannot undo the craft.
            deposit(nodes, output, overflow);
            for (var remainder : remainders) {
                if (!remainder.isEmpty()) deposit(nodes, remainder.copy(), overflow);
            }
            return madeCount;
        } finally {
            if (!committed) rollback(nodes, consumed, overflow);
        }
    }

    /**
     * Puts back one item of each input already extracted for a job that
     * failed before all inputs were taken.
     */
    private static void rollback(
        List<StorageNode> nodes,
        List<StoredVariant> consumed,
        Consumer<ItemStack> overflow
    ) {
        for (var variant : consumed) {
            deposit(nodes, variant.toStack(1), overflow);
        }
    }

    /**
     * Inserts the stack into the network; whatever does not fit is handed
     * to {@code overflow}.
     */
    private static void deposit(
        List<StorageNode> nodes,
        ItemStack stack,
        Consumer<ItemStack> overflow
    ) {
        if (stack.isEmpty()) return;
        StorageNetwork.insert(nodes, stack);
        // Whatever insert could not store is left in the stack and goes to overflow.
        if (!stack.isEmpty()) overflow.accept(stack);
    }

    private static long ceilDiv(long need, long per) {
        final long quotient = need / per;

        // Example: 10 and 4 give quotient 2 with remainder 2, so the result is 3.
        return need % per == 0 ? quotient : saturatingAdd(quotient, 1);
    }

	/**
	 * Overflow yields Long.MAX_VALUE instead of an exception or a wrapped value.
	 */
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
