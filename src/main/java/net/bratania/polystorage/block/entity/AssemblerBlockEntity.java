package net.bratania.polystorage.block.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.item.CraftingPatternItem;
import net.bratania.polystorage.storage.CraftingPattern;
import net.bratania.polystorage.storage.CraftingPlanner;
import net.bratania.polystorage.storage.MachineKind;
import net.bratania.polystorage.storage.NetworkNode;
import net.bratania.polystorage.storage.NetworkPattern;
import net.bratania.polystorage.storage.ProcessPattern;
import net.bratania.polystorage.storage.SeveredFaces;
import net.bratania.polystorage.storage.StockRule;
import net.bratania.polystorage.storage.StorageNetwork;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Network node holding up to nine crafting patterns. It runs requested crafts as jobs: each job
 * counts down, is then planned against the network's stock and the patterns of all assemblers
 * and crafters, and its steps are executed a little each tick - crafting steps directly against
 * network storage, process steps by pushing inputs into the machines attached to crafters.
 * Keep-in-stock rules ({@link #rules}) periodically queue a craft of any deficit.
 */
public class AssemblerBlockEntity extends BlockEntity implements NetworkNode {

    public static final int PATTERN_SLOTS = PolyStorage.ASSEMBLER_PATTERN_SLOTS;

    private static final int WORK_AMBIANCE_INTERVAL = 7;

    /** Max pattern applications issued per server tick into the autocraft loop. */
    private static final int CRAFTS_PER_TICK = 8;

    private static final String JOB_TARGET_KEY = "craft_target";
    private static final String JOB_AMOUNT_KEY = "craft_amount";
    private static final String JOB_TICKS_LEFT_KEY = "craft_ticks_left";
    private static final String JOB_TICKS_TOTAL_KEY = "craft_ticks_total";
    private static final String JOB_REQUESTER_KEY = "craft_requester";
    /** Marker: a job was already running when the block entity saved. Running jobs don't survive
     *  a reload, so load drops the job and logs a warning. */
    private static final String JOB_RUNNING_KEY = "craft_running";

    private CraftJob job;

    /** A job first counts down, then dispatches its planned steps. */
    private enum Phase {
        COUNTDOWN,
        RUNNING
    }

    /** A requested craft together with its plan and dispatch progress. */
    private static final class CraftJob {
        private final UUID requester;
        private final StoredVariant target;
        private final long amount;
        private int ticksLeft;
        private final int totalTicks;
        private Phase phase = Phase.COUNTDOWN;
        private List<CraftingPlanner.Step> steps = List.of();
        private int stepIndex;
        private long stepProgress;
        private long fuelDispatched;
        private long brewIngredientDispatched;
        private long brewPotionsDispatched;
        private int targetStepIndex = -1;
        private long producedTarget;
        private int stallTicks;
        // Set when the target comes out of a machine: the job then waits for it to show up in
        // the network before finishing.
        private boolean awaitingProcessTarget;
        private long awaitBaseline;
        private long awaitExpected;

        CraftJob(UUID requester, StoredVariant target, long amount, int ticksLeft, int totalTicks) {
            this.requester = requester;
            this.target = target;
            this.amount = amount;
            this.ticksLeft = ticksLeft;
            this.totalTicks = totalTicks;
        }
    }

    private final ArrayDeque<CraftJob> queue = new ArrayDeque<>();

    /** Active keep-in-stock rules, in row order. */
    private List<StockRule> rules = List.of();
    private int tickCounter;

    /**
     * Forwarding setChanged marks the block entity dirty whenever a pattern slot changes, so slot
     * edits get saved.
     */
    private final SimpleContainer patterns = new SimpleContainer(PATTERN_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            AssemblerBlockEntity.this.setChanged();
        }
    };

    private final SeveredFaces severed = new SeveredFaces();

    public AssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ASSEMBLER, pos, state);
    }

    @Override
    public boolean isSevered(Direction face) {
        return severed.isSevered(face);
    }

    @Override
    public void setSevered(Direction face, boolean value) {
        severed.set(face, value);
    }

    @Override
    public boolean hasSeveredFaces() {
        return severed.any();
    }

    @Override
    public void clearSeveredFaces() {
        severed.clear();
    }

    public SimpleContainer patterns() {
        return patterns;
    }

    /** All currently-validated patterns from the slot inventory, in slot order. */
    public List<CraftingPattern> validPatterns(Level level) {
        // Empty and invalid slots are skipped, so list positions don't match slot numbers.
        List<CraftingPattern> valid = new ArrayList<>(PATTERN_SLOTS);
        for (int i = 0; i < PATTERN_SLOTS; i++) {
            CraftingPattern raw = CraftingPatternItem.patternOf(patterns.getItem(i));
            if (raw == null) continue;
            CraftingPattern.validate(raw, level).ifPresent(valid::add);
        }
        return valid;
    }

    /** True when a job is in flight - running OR waiting its countdown. */
    public boolean isBusy() {
        return job != null;
    }

    /** True when five jobs (the active one plus the queue) are already held. */
    public boolean isQueueFull() {
        return jobCount() >= PolyStorage.ASSEMBLER_QUEUE_SLOTS;
    }

    /** The active job (when there is one) plus everything queued behind it. */
    public int jobCount() {
        return (job == null ? 0 : 1) + queue.size();
    }

    /** Accepts a job: as the active job when there is none, otherwise onto the tail of
     *  {@link #queue}. Returns false when the request itself is bogus or the five-job bound
     *  is reached. */
    public boolean startJob(UUID requester, StoredVariant target, long amount, int ticks) {
        if (target == null || target.isBlank() || amount <= 0) return false;
        if (isQueueFull()) return false;
        CraftJob fresh = new CraftJob(requester, target, amount, ticks, ticks);
        if (job == null) job = fresh;
        else queue.addLast(fresh);
        setChanged();
        return true;
    }

    /** One row of the status display. */
    public record JobView(StoredVariant target, long amount, boolean active, boolean running) {}

    /** Every active and queued job, active job first then the queue in order. */
    public List<JobView> jobsView() {
        List<JobView> out = new ArrayList<>(jobCount());
        if (job != null) {
            out.add(new JobView(job.target, job.amount, true, job.phase == Phase.RUNNING));
        }
        for (CraftJob queued : queue) out.add(new JobView(queued.target, queued.amount, false, false));
        return out;
    }

    /** Cancels the job at row {@code index} of {@link #jobsView} (whatever is already in the
     *  machines stays there). Returns true when something was cancelled. */
    public boolean cancelJob(int index) {
        if (index < 0 || index >= jobCount()) return false;
        // Row 0 is the active job whenever one exists; otherwise rows index the queue directly.
        if (index == 0 && job != null) {
            CraftJob cancelled = job;
            job = null;
            // The queue head is promoted immediately here, unlike in serverTick, where promotion
            // costs a tick.
            promoteNext();
            setChanged();
            if (level instanceof ServerLevel serverLevel) {
                message(serverLevel, cancelled, Component.literal("Craft canceled")
                        .withStyle(ChatFormatting.YELLOW));
            }
            return true;
        }
        int queueIndex = index - (job == null ? 0 : 1);
        ArrayDeque<CraftJob> remaining = new ArrayDeque<>(queue.size());
        int i = 0;
        boolean removed = false;
        // The deque is rebuilt without the chosen entry. Unlike an active cancel, a queued cancel
        // sends no message.
        for (CraftJob queued : queue) {
            if (i++ == queueIndex && !removed) removed = true;
            else remaining.addLast(queued);
        }
        if (!removed) return false;
        queue.clear();
        queue.addAll(remaining);
        setChanged();
        return true;
    }

    /** Makes the queue head the active job (null when the queue is empty). */
    private void promoteNext() {
        job = queue.pollFirst();
    }

    /** Consecutive ticks without progress after which a running job is abandoned. */
    private static final int STALL_TIMEOUT_TICKS = PolyStorage.PROCESS_STALL_TIMEOUT;

    public List<StockRule> rules() {
        return rules;
    }

    public boolean hasRuleCapacity() {
        return rules.size() < PolyStorage.ASSEMBLER_RULE_SLOTS;
    }

    public boolean hasRuleFor(StoredVariant target) {
        for (StockRule r : rules) {
            if (r.target().equals(target)) return true;
        }
        return false;
    }

    /** Adds (or updates the amount of) the keep-in-stock rule for {@code target}; the amount is
     *  capped at 999999 and rules are limited to {@link PolyStorage#ASSEMBLER_RULE_SLOTS}. Returns false for a
     *  blank target, no amount, or a new rule meeting a full list. */
    public boolean setRule(StoredVariant target, long amount) {
        if (target == null || target.isBlank() || amount <= 0) return false;
        List<StockRule> updated = new ArrayList<>(rules.size() + 1);
        boolean replaced = false;
        for (StockRule r : rules) {
            if (r.target().equals(target)) {
                // Replacing keeps the rule's row position and is allowed even when the list is
                // full.
                updated.add(new StockRule(target, Math.min(amount, PolyStorage.CRAFT_MAX_REQUEST)));
                replaced = true;
            } else {
                updated.add(r);
            }
        }
        if (!replaced) {
            if (!hasRuleCapacity()) return false;
            updated.add(new StockRule(target, Math.min(amount, PolyStorage.CRAFT_MAX_REQUEST)));
        }
        // An unmodifiable copy lets rules() hand out the list without copying it.
        rules = List.copyOf(updated);
        setChanged();
        return true;
    }

    /** Removes the rule at row {@code index}. Returns false for a bogus/stale index. */
    public boolean removeRule(int index) {
        if (index < 0 || index >= rules.size()) return false;
        List<StockRule> updated = new ArrayList<>(rules);
        updated.remove(index);
        rules = List.copyOf(updated);
        setChanged();
        return true;
    }

    /** Requester of rule-initiated crafts. */
    private static final UUID AUTO_REQUESTER = new UUID(0, 0);

    public void serverTick(ServerLevel level, BlockPos pos) {
        tickCounter++;
        // Keep-in-stock rules are swept only while nothing is active or queued, so the startJob
        // below always finds room.
        if (job == null) {
            if (!queue.isEmpty()) {
                // Promoting the queue head takes this tick; the job starts counting down next tick.
                promoteNext();
                setChanged();
                return;
            }
            // Keep-in-stock check every 100 ticks while idle.
            if (!rules.isEmpty() && tickCounter % PolyStorage.STOCK_CHECK_INTERVAL == 0) runStockRules(level, pos);
            return;
        }
        if (job.phase == Phase.COUNTDOWN) {
            // Countdown with ambiance, then plan the run.
            if (job.ticksLeft % WORK_AMBIANCE_INTERVAL == 0) ambiance(level, pos);
            // The ambiance check runs before the decrement. A countdown of 1 or less starts
            // running on its first tick.
            if (--job.ticksLeft > 0) return;
            beginRunning(level, pos);
            return;
        }
        // Only running steps are caught here; beginRunning and runStockRules catch their own
        // failures.
        try {
            runStep(level, pos);
        } catch (Throwable t) {
            // A failing step must not stop the assembler ticking: drop the job, say so in chat,
            // log the trace.
            PolyStorage.LOGGER.error("Autocraft step failed at {}", pos, t);
            CraftJob running = job;
            job = null;
            setChanged();
            if (running != null) {
                message(level, running, Component.literal("Craft failed")
                        .withStyle(ChatFormatting.RED));
            }
        }
    }

    /** Queues a craft for the first rule whose item is below its amount and whose deficit can
     *  be planned; at most one job per sweep. */
    private void runStockRules(ServerLevel level, BlockPos pos) {
        try {
            StorageNetwork.Network network = StorageNetwork.findNetworkFrom(level, pos);
            var stock = StorageNetwork.stock(StorageNetwork.aggregate(network.nodes()));
            // Pattern lookup is built lazily, only once some rule is actually short.
            Map<StoredVariant, NetworkPattern> byOutput = null;
            for (StockRule rule : rules) {
                long have = StorageNetwork.count(network.nodes(), rule.target());
                if (have >= rule.amount()) continue;
                long need = rule.amount() - have;
                if (byOutput == null) byOutput = StorageNetwork.patternsByOutput(
                        network.assemblers(), network.crafters(), level);
                CraftingPlanner.Plan plan = CraftingPlanner.plan(stock, byOutput, rule.target(), need);
                if (!plan.feasible()) continue;
                // The duration grows with the plan's size but stays within the base and max
                // bounds. For example, with a base of 20 and 2 per application, 10 applications
                // give 40 ticks.
                int ticks = Math.clamp(PolyStorage.CRAFT_TICKS_BASE + plan.totalApplications() * PolyStorage.CRAFT_TICKS_PER_APPLICATION,
                        PolyStorage.CRAFT_TICKS_BASE, PolyStorage.CRAFT_TICKS_MAX);
                // Only the deficit is requested, not the rule's full amount.
                startJob(AUTO_REQUESTER, rule.target(), need, ticks);
                return; // one deficit per sweep
            }
        } catch (Throwable t) {
            PolyStorage.LOGGER.error("Keep-in-stock sweep failed at {}", pos, t);
        }
    }

    private void ambiance(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.CRIT,
                pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 3, 0.2, 0.05, 0.2, 0.01);
        level.playSound(null, pos, SoundEvents.UI_STONECUTTER_SELECT_RECIPE,
                SoundSource.BLOCKS, 0.2f, 1.2f);
    }

    /** Plans the counted-down job against current stock and switches it to running, or drops it
     *  when it can no longer be crafted. */
    private void beginRunning(ServerLevel level, BlockPos pos) {
        CraftJob current = job;
        try {
            StorageNetwork.Network network = StorageNetwork.findNetworkFrom(level, pos);
            Map<StoredVariant, Long> stock = StorageNetwork.stock(StorageNetwork.aggregate(network.nodes()));
            Map<StoredVariant, NetworkPattern> byOutput = StorageNetwork.patternsByOutput(
                    network.assemblers(), network.crafters(), level);
            CraftingPlanner.Plan plan = CraftingPlanner.plan(stock, byOutput, current.target, current.amount);
            if (!plan.feasible()) {
                job = null;
                message(level, current, Component.literal(plan.tooLarge()
                        ? "Craft failed - request too large" : "Craft failed - materials changed")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // Re-planning uses current stock because stock may have changed during the countdown;
            // all progress counters start from zero.
            current.phase = Phase.RUNNING;
            current.steps = plan.steps();
            current.targetStepIndex = plan.targetStepIndex();
            current.stepIndex = 0;
            current.stepProgress = 0;
            current.fuelDispatched = 0;
            current.brewIngredientDispatched = 0;
            current.brewPotionsDispatched = 0;
            current.producedTarget = 0;
            current.stallTicks = 0;
        } catch (Throwable t) {
            PolyStorage.LOGGER.error("Autocraft planning failed at {}", pos, t);
            job = null;
            message(level, current, Component.literal("Craft failed").withStyle(ChatFormatting.RED));
        } finally {
            setChanged();
        }
    }

    /** Advances the running job by one tick's worth of its current step, finishing once all
     *  steps are done (and a machine-made target has arrived in the network). */
    private void runStep(ServerLevel level, BlockPos pos) {
        CraftJob current = job;
        StorageNetwork.Network network = StorageNetwork.findNetworkFrom(level, pos);
        // An empty plan lands here on the first running tick and finishes at once.
        if (current.stepIndex >= current.steps.size()) {
            // Waiting for a machine-made target counts as stalling, so a machine that never
            // delivers eventually times out.
            if (current.awaitingProcessTarget && !awaitSatisfied(network, current)) {
                stall(level, pos, current);
                return;
            }
            finish(level, pos, current);
            return;
        }
        CraftingPlanner.Step step = current.steps.get(current.stepIndex);
        // Any step that isn't a CraftingPattern is assumed to be a ProcessPattern.
        boolean progressed = step.pattern() instanceof CraftingPattern crafting
                ? runCraftingStep(level, pos, network, current, crafting, step.times())
                : runProcessStep(level, network, current, (ProcessPattern) step.pattern(), step.times());
        if (progressed) {
            current.stallTicks = 0;
            setChanged();
        } else {
            stall(level, pos, current);
        }
    }

    /** Crafts up to {@link #CRAFTS_PER_TICK} applications directly against network storage;
     *  output that doesn't fit is dropped above the assembler. */
    private boolean runCraftingStep(ServerLevel level, BlockPos pos, StorageNetwork.Network network,
            CraftJob current, CraftingPattern pattern, long times) {
        Consumer<ItemStack> overflow = leftover -> Containers.dropItemStack(level,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, leftover);
        boolean progressed = false;
        // At most CRAFTS_PER_TICK applications per tick, and never beyond the step's planned
        // count.
        for (int i = 0; i < CRAFTS_PER_TICK && current.stepProgress < times; i++) {
            long made = CraftingPlanner.craftOneStep(network.nodes(), pattern, level, overflow);
            // A negative result means this application couldn't be crafted now; it ends the batch
            // without counting progress.
            if (made < 0) break;
            progressed = true;
            current.stepProgress += 1;
            // Only the target step's output is added to the reported total; intermediate crafts
            // are consumed by later steps.
            if (current.stepIndex == current.targetStepIndex) current.producedTarget += made;
        }
        if (current.stepProgress >= times) advanceStep(current);
        return progressed;
    }

    /** Pushes fuel and inputs for a machine step into the machine attached to a crafter that
     *  holds the pattern, at most 64 applications ahead of what has been sent. */
    private boolean runProcessStep(ServerLevel level, StorageNetwork.Network network, CraftJob current,
            ProcessPattern pattern, long times) {
        CrafterBlockEntity executor = null;
        // The executor is looked up again every tick, so the step follows the pattern if it moves
        // to another crafter. When no crafter holds the pattern, the tick counts as a stall.
        for (CrafterBlockEntity crafter : network.crafters()) {
            if (crafter.validPatterns(level).contains(pattern)) {
                executor = crafter;
                break;
            }
        }
        if (executor == null) return false;
        BlockPos machinePos = executor.attachedMachinePos();
        if (machinePos == null) return false;
        // Reached when the previous tick's dispatch completed the count exactly. The step advances
        // and the tick counts as progress.
        long remaining = times - current.stepProgress;
        if (remaining <= 0) {
            advanceStep(current);
            return true;
        }
        // The baseline is taken once, on the first tick of the target step and before any input is
        // pushed. Only growth beyond it counts toward finishing.
        if (current.stepIndex == current.targetStepIndex && !current.awaitingProcessTarget) {
            current.awaitingProcessTarget = true;
            current.awaitBaseline = StorageNetwork.count(network.nodes(), pattern.result());
            current.awaitExpected = times * pattern.resultCount();
        }
        // Inputs are sent in slices of at most PROCESS_DISPATCH_CAP applications, so one tick
        // never moves a whole large step.
        long pushing = Math.min(remaining, PolyStorage.PROCESS_DISPATCH_CAP);
        if (pattern.machine().isBrewing()) {
            return runBrewingDispatch(level, machinePos, executor, network, current, pattern, times, pushing);
        }
        // Fuel is sent first, enough for every application up to stepProgress + pushing, less what
        // this step has already sent.
        long fuelWanted = pattern.fuelNeeded(current.stepProgress + pushing) - current.fuelDispatched;
        long fuelMoved = 0;
        if (fuelWanted > 0) {
            fuelMoved = dispatch(level, machinePos, fuelSide(executor), network, pattern.fuel(), fuelWanted);
            current.fuelDispatched += fuelMoved;
        }
        // Only send as many inputs as the dispatched fuel can process.
        long allowed = Math.min(pushing, pattern.inputsCoveredBy(current.fuelDispatched) - current.stepProgress);
        long inputsMoved = 0;
        // allowed is zero or negative when the fuel sent so far covers no more inputs. The inputs
        // then wait for fuel to arrive on a later tick.
        if (allowed > 0) {
            inputsMoved = dispatch(level, machinePos, Direction.UP, network, pattern.input(), allowed);
            current.stepProgress += inputsMoved;
            if (current.stepProgress >= times) advanceStep(current);
        }
        return fuelMoved > 0 || inputsMoved > 0;
    }

    /** Brewing: blaze powder and three potions per application go in from the side, the
     *  ingredient from the top. Progress counts applications fully supplied, one powder
     *  covering twenty. */
    private boolean runBrewingDispatch(ServerLevel level, BlockPos machinePos, CrafterBlockEntity executor,
            StorageNetwork.Network network, CraftJob current, ProcessPattern pattern, long times, long pushing) {
        Direction side = fuelSide(executor);
        // upTo is the application count the machine should be supplied for after this tick; each
        // resource is topped up to that level on its own.
        long upTo = current.stepProgress + pushing;
        boolean moved = false;
        // For brewing, fuelDispatched counts blaze powder and pattern.fuel() is the top-slot
        // ingredient. The field names don't match their brewing use.
        long powderWanted = pattern.brewPowderNeeded(upTo) - current.fuelDispatched;
        if (powderWanted > 0) {
            long got = dispatch(level, machinePos, side, network, ProcessPattern.BLAZE_POWDER, powderWanted);
            current.fuelDispatched += got;
            moved |= got > 0;
        }
        long ingredientWanted = upTo - current.brewIngredientDispatched;
        if (ingredientWanted > 0) {
            long got = dispatch(level, machinePos, Direction.UP, network, pattern.fuel(), ingredientWanted);
            current.brewIngredientDispatched += got;
            moved |= got > 0;
        }
        // Each application needs BREW_BOTTLES potions. The product saturates instead of wrapping
        // to a negative demand.
        long potionsWanted = saturatingMul(upTo, MachineKind.BREW_BOTTLES) - current.brewPotionsDispatched;
        if (potionsWanted > 0) {
            long got = dispatch(level, machinePos, side, network, pattern.input(), potionsWanted);
            current.brewPotionsDispatched += got;
            moved |= got > 0;
        }
        // Progress is recomputed from the running totals rather than incremented, so a partial
        // delivery is never counted twice. If BREW_BOTTLES is 3: 10 potions, 5 ingredients and 1
        // powder give min(10/3, 5, 1×ops per powder) = 3 applications.
        long supplied = Math.min(Math.min(current.brewPotionsDispatched / MachineKind.BREW_BOTTLES, current.brewIngredientDispatched),
                saturatingMul(current.fuelDispatched, MachineKind.BREW_OPS_PER_POWDER));
        current.stepProgress = Math.min(times, supplied);
        if (current.stepProgress >= times) advanceStep(current);
        return moved;
    }

    private static long saturatingMul(long a, long b) {
        try {
            // Clamping to Long.MAX_VALUE keeps "wanted minus dispatched" positive instead of
            // overflowing into a negative number that would send nothing.
            return Math.multiplyExact(a, b);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Fuel and supply totals are per step, so each new step starts with nothing dispatched.
     */
    private static void advanceStep(CraftJob current) {
        current.stepIndex++;
        current.stepProgress = 0;
        current.fuelDispatched = 0;
        current.brewIngredientDispatched = 0;
        current.brewPotionsDispatched = 0;
    }

    /** The machine side facing the crafter when it's attached horizontally, otherwise north. */
    private static Direction fuelSide(CrafterBlockEntity crafter) {
        Direction face = crafter.attachedFace();
        // The crafter's attached face points at the machine, so its opposite is the machine side
        // facing the crafter.
        if (face != null && face.getAxis().isHorizontal()) return face.getOpposite();
        return Direction.NORTH;
    }

    /** Moves up to {@code amount} of {@code variant} from the network into the machine through
     *  {@code side}. The insert is undone when the network can't cover it. Returns the amount
     *  moved. */
    private long dispatch(ServerLevel level, BlockPos machinePos, Direction side, StorageNetwork.Network network,
            StoredVariant variant, long amount) {
        if (amount <= 0 || variant.isBlank()) return 0;
        long available = StorageNetwork.count(network.nodes(), variant);
        if (available <= 0) return 0;
        try {
            BlockState machineState = level.getBlockState(machinePos);
            BlockEntity machineBe = machineState.hasBlockEntity() ? level.getBlockEntity(machinePos) : null;
            Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, machinePos, machineState, machineBe, side);
            if (storage == null || !storage.supportsInsertion()) return 0;
            ItemVariant resource = ItemVariant.of(variant.toStack(1));
            // Never asks for more than the network reports holding, so the machine isn't offered
            // items that can't be paid for.
            long want = Math.min(amount, available);
            // The machine insert runs inside the transaction, but the network extract takes no
            // transaction and happens for real. The machine side can be rolled back; the network
            // side has to be put back by hand.
            try (Transaction tx = Transaction.openOuter()) {
                long inserted = storage.insert(resource, want, tx);
                if (inserted <= 0) {
                    tx.abort();
                    return 0;
                }
                long extracted = StorageNetwork.extract(network.nodes(), variant, inserted);
                // Stays false on every path that doesn't commit, including the abort after a
                // failed undo and any exception. The finally then reinserts the extracted items
                // into the network so nothing is lost.
                boolean keep = false;
                try {
                    // The network may hold less than its count suggested. The surplus is pulled
                    // back out of the machine inside the transaction; if the machine won't give it
                    // all back, the whole insert is aborted.
                    if (extracted < inserted) {
                        long undo = inserted - extracted;
                        if (storage.extract(resource, undo, tx) < undo) {
                            tx.abort();
                            return 0;
                        }
                    }
                    keep = true;
                    tx.commit();
                    // Returns what left the network, which after the undo equals what stayed in
                    // the machine.
                    return extracted;
                } finally {
                    // Give the extracted items back to the network when they didn't go in.
                    if (!keep) StorageNetwork.insert(network.nodes(), variant.toStack((int) extracted));
                }
            }
        } catch (Throwable t) {
            PolyStorage.LOGGER.error("Autocraft dispatch into {} failed", machinePos, t);
            return 0;
        }
    }

    private static boolean awaitSatisfied(StorageNetwork.Network network, CraftJob current) {
        long now = StorageNetwork.count(network.nodes(), current.target);
        return now - current.awaitBaseline >= current.awaitExpected;
    }

    private void stall(ServerLevel level, BlockPos pos, CraftJob current) {
        // The timeout needs STALL_TIMEOUT_TICKS consecutive unproductive ticks; any progress
        // resets the count in runStep.
        if (++current.stallTicks < STALL_TIMEOUT_TICKS) return;
        job = null;
        setChanged();
        message(level, current, Component.literal("Craft timed out - check your machines and importer")
                .withStyle(ChatFormatting.RED));
    }

    /** Ends the job and reports how much of the target was made. */
    private void finish(ServerLevel level, BlockPos pos, CraftJob job) {
        this.job = null;
        setChanged();
        // For a machine-made target, the expected amount is reported rather than what actually
        // arrived. awaitSatisfied only ensures at least that much appeared.
        long made = job.awaitingProcessTarget ? job.producedTarget + job.awaitExpected : job.producedTarget;
        level.playSound(null, pos, SoundEvents.UI_STONECUTTER_TAKE_RESULT,
                SoundSource.BLOCKS, 0.5f, 1.1f);
        message(level, job, Component.literal(
                "Crafted " + made + " × " + name(job)).withStyle(ChatFormatting.GREEN));
    }

    private static void message(ServerLevel level, CraftJob job, Component text) {
        ServerPlayer requester = level.getServer().getPlayerList().getPlayer(job.requester);
        if (requester != null) requester.sendSystemMessage(text, false);
    }

    private static String name(CraftJob job) {
        return job.target.toStack(1).getHoverName().getString();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) return;
        Containers.dropContents(level, worldPosition, patterns);
        // Clearing after the drop keeps a later drop of the same container from spawning the
        // patterns again.
        patterns.clearContent();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, patterns.getItems());
        severed.save(output);
        // Only the marker is written for a running job; its steps and progress are not saved.
        if (job != null && job.phase == Phase.RUNNING) {
            output.putBoolean(JOB_RUNNING_KEY, true);
        }
        // A job still counting down persists; a running one is only marked, and load drops it
        // with a warning.
        if (job != null && job.phase == Phase.COUNTDOWN) {
            output.store(JOB_TARGET_KEY, StoredVariant.CODEC, job.target);
            output.putLong(JOB_AMOUNT_KEY, job.amount);
            output.putInt(JOB_TICKS_LEFT_KEY, job.ticksLeft);
            output.putInt(JOB_TICKS_TOTAL_KEY, job.totalTicks);
            output.putString(JOB_REQUESTER_KEY, job.requester.toString());
        }
        if (!queue.isEmpty()) {
            List<SavedJob> saved = new ArrayList<>(queue.size());
            // Queued jobs save only their total ticks and restart the full countdown after
            // loading.
            for (CraftJob queued : queue) saved.add(new SavedJob(
                    queued.target, queued.amount, queued.totalTicks, queued.requester.toString()));
            output.store(QUEUE_KEY, SavedJob.LIST_CODEC, saved);
        }
        if (!rules.isEmpty()) output.store(RULES_KEY, StockRule.LIST_CODEC, rules);
    }

    private static final String QUEUE_KEY = "craft_queue";
    private static final String RULES_KEY = "stock_rules";

    /** A persisted queued job. */
    private record SavedJob(StoredVariant target, long amount, int ticks, String requester) {
        static final Codec<SavedJob> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                StoredVariant.CODEC.fieldOf("target").forGetter(SavedJob::target),
                Codec.LONG.fieldOf("amount").forGetter(SavedJob::amount),
                Codec.INT.fieldOf("ticks").forGetter(SavedJob::ticks),
                Codec.STRING.fieldOf("requester").forGetter(SavedJob::requester)
        ).apply(instance, SavedJob::new));

        static final Codec<List<SavedJob>> LIST_CODEC = CODEC.listOf();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        patterns.clearContent();
        ContainerHelper.loadAllItems(input, patterns.getItems());
        severed.load(input);
        // Clear every slot that doesn't hold an encoded pattern.
        NonNullList<ItemStack> items = patterns.getItems();
        // Any slot not holding an encoded pattern item is emptied, whatever the save contained.
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i).getItem() instanceof CraftingPatternItem pattern) || !pattern.isEncoded()) {
                items.set(i, ItemStack.EMPTY);
            }
        }
        job = readJob(input);
        // The running marker overrides whatever readJob found, so no job survives a reload in the
        // running phase.
        if (input.getBooleanOr(JOB_RUNNING_KEY, false)) {
            PolyStorage.LOGGER.warn(
                    "Assembler at {} dropped an in-progress craft on load (running jobs do not survive a restart); " +
                            "nothing was lost - re-request the craft", worldPosition);
            job = null;
        }
        queue.clear();
        // Queue room is the job bound minus the active job; saved entries past it are discarded.
        int room = Math.max(0, PolyStorage.ASSEMBLER_QUEUE_SLOTS - (job == null ? 0 : 1));
        for (SavedJob saved : input.read(QUEUE_KEY, SavedJob.LIST_CODEC).orElse(List.of())) {
            if (queue.size() >= room) break;
            if (saved == null || saved.target() == null || saved.target().isBlank() || saved.amount() <= 0) continue;
            // Loaded queue entries are re-clamped the same way live requests are bounded.
            int ticks = Math.clamp(saved.ticks(), PolyStorage.CRAFT_TICKS_BASE, PolyStorage.CRAFT_TICKS_MAX);
            UUID requester;
            try {
                // An unreadable requester falls back to AUTO_REQUESTER for queued jobs, whereas
                // readJob drops the active job instead.
                requester = UUID.fromString(saved.requester());
            } catch (IllegalArgumentException garbage) {
                requester = AUTO_REQUESTER;
            }
            queue.addLast(new CraftJob(requester, saved.target(), Math.min(saved.amount(), PolyStorage.CRAFT_MAX_REQUEST), ticks, ticks));
        }
        // Rules go through normalize with the slot limit, so a saved list can't exceed
        // ASSEMBLER_RULE_SLOTS.
        rules = StockRule.normalize(
                input.read(RULES_KEY, StockRule.LIST_CODEC).orElse(List.of()), PolyStorage.ASSEMBLER_RULE_SLOTS);
    }

    /** Reads a persisted countdown job, returning null for anything that isn't a valid one. */
    private static CraftJob readJob(ValueInput input) {
        StoredVariant target = input.read(JOB_TARGET_KEY, StoredVariant.CODEC).orElse(null);
        if (target == null || target.isBlank()) return null;
        long amount = input.getLongOr(JOB_AMOUNT_KEY, 0);
        if (amount <= 0) return null;
        amount = Math.min(amount, PolyStorage.CRAFT_MAX_REQUEST);
        int totalTicks = input.getIntOr(JOB_TICKS_TOTAL_KEY, 0);
        int ticksLeft = input.getIntOr(JOB_TICKS_LEFT_KEY, 0);
        // This rejects inconsistent values before capping. For example, total 50 and left 60 is
        // dropped rather than clamped.
        if (totalTicks <= 0 || ticksLeft <= 0 || ticksLeft > totalTicks) return null;
        // Capping the total after validation keeps ticksLeft at or below it.
        totalTicks = Math.min(totalTicks, PolyStorage.CRAFT_TICKS_MAX);
        ticksLeft = Math.min(ticksLeft, totalTicks);
        UUID requester;
        try {
            requester = UUID.fromString(input.getStringOr(JOB_REQUESTER_KEY, ""));
        } catch (IllegalArgumentException garbage) {
            return null;
        }
        return new CraftJob(requester, target, amount, ticksLeft, totalTicks);
    }
}
