/*
 * Defines a block entity that stores one compaction family of items as a single pool counted in
 * base units, while its face shows one chosen tier. Inserting and extracting convert between item
 * counts and units through each tier's multiplier. They are bounded by a capacity that doubles for
 * each expansion card in four slots. Every read of the pool goes through pool(), which drops an
 * invalid pool and clamps an over-capacity one, so callers see normalized state. On removal the
 * block drops as an item carrying its settings, cards and contents, and the card container is
 * emptied once those are written into the item.
 */
package net.bratania.polystorage.block.entity;

import java.util.List;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.item.ExpansionCardItem;
import net.bratania.polystorage.item.ModItems;
import net.bratania.polystorage.storage.CompactFamily;
import net.bratania.polystorage.storage.CompactPool;
import net.bratania.polystorage.storage.SeveredFaces;
import net.bratania.polystorage.storage.StorageNode;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A compactor: stores one compactable item family as a single pool counted in base units.
 * The bound tier is the variant the face shows.
 *
 * Capacity = {@link #BASE_CAPACITY} × 2^(expansion cards).
 */
public class CompactorBlockEntity extends BlockEntity implements StorageNode {

    /** Expansion-card slots. */
    public static final int CARD_SLOTS = 4;

    /** Pool capacity in base units with no expansion cards. */
    public static final long BASE_CAPACITY = 20_736L;

    private static final String POOL_KEY = "Pool";
    /**
     * Priority and face tier are written only when nonzero, and face tier only together with a
     * pool. Missing keys read back as 0.
     */
    private static final String FACE_TIER_KEY = "FaceTier";
    private static final String PRIORITY_KEY = "Priority";

    /**
     * Any change to the card slots also marks the block entity changed, so card edits are
     * persisted.
     */
    private final SimpleContainer cards = new SimpleContainer(CARD_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            CompactorBlockEntity.this.setChanged();
        }
    };
    private final SeveredFaces severed = new SeveredFaces();
    /**
     * Null while unbound. Apart from pool() itself, only the persistence methods read this field
     * directly; other code reads through pool() to get the normalized value.
     */
    private CompactPool pool;
    /**
     * Index into the pool's tiers list. It is clamped where it is read in boundVariant, so an
     * out-of-range value still resolves to a real tier.
     */
    private int faceTier;
    private int priority;

    public CompactorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMPACTOR, pos, state);
    }

    // ---- NetworkNode ----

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

    // ---- StorageNode ----

    @Override
    public BlockPos storagePos() {
        return getBlockPos();
    }

    @Override
    public int priority() {
        return priority;
    }

    public void setPriority(int value) {
        // Priority is kept in -9..9, so for example 15 becomes 9. setChanged fires only when the
        // stored value actually changes.
        int clamped = Math.clamp(value, -9, 9);
        if (clamped != priority) {
            priority = clamped;
            setChanged();
        }
    }

    // ---- Cards & capacity ----

    public SimpleContainer cards() {
        return cards;
    }

    public int cardCount() {
        int count = 0;
        for (int i = 0; i < CARD_SLOTS; i++) {
            // Counts slots that hold an ExpansionCardItem and ignores stack size, so several cards
            // stacked in one slot count once.
            if (cards.getItem(i).getItem() instanceof ExpansionCardItem) count++;
        }
        return count;
    }

    /** Current base-unit ceiling: {@link #BASE_CAPACITY} × 2^(cards). */
    public long capacity() {
        return capacityWithCards(cardCount());
    }

    /** Capacity for a hypothetical card count (used to gate removals against an existing load). */
    public static long capacityWithCards(int count) {
        // The card count is clamped before shifting. With 0 cards the result is 20,736, with 1
        // card 41,472, and with 4 cards 331,776. A count of -1 is clamped to 0.
        return BASE_CAPACITY << Math.clamp(count, 0, CARD_SLOTS);
    }

    /** Whether the pool fits under {@code capacityWithCards(cardCount() - 1)}. */
    public boolean canRemoveCard() {
        CompactPool current = pool();
        // With 2 cards, capacity after removing one is 41,472, so a pool at 50,000 units blocks
        // removal. With 0 cards, the -1 count is clamped to 0 and the check uses the base
        // capacity.
        return current == null || current.units() <= capacityWithCards(cardCount() - 1);
    }

    /** The bound pool, or null; drops an invalid pool and clamps an over-capacity one. */
    public CompactPool pool() {
        if (pool == null) return null;
        if (!pool.isValid()) {
            // An unreadable pool is dropped rather than leaving the block stuck.
            pool = null;
            faceTier = 0;
            setChanged();
            return null;
        }
        // If cards were removed while the pool was full, the excess units are cut off. For
        // example, 300,000 units with 3 cards becomes 165,888.
        long cap = capacity();
        if (pool.units() > cap) {
            pool = pool.withUnits(cap);
            setChanged();
        }
        return pool;
    }

    // ---- Binding ----

    public enum BindResult {
        /** Newly bound, or the view switched to a different tier of the already-bound pool. */
        BOUND,
        NOT_COMPACTABLE,
        ALREADY_BOUND,
        /** The current pool still holds items. */
        NOT_EMPTY
    }

    public boolean isBound() {
        return pool() != null;
    }

    /** Current pool content in base units (0 unbound). */
    public long units() {
        CompactPool current = pool();
        return current == null ? 0L : current.units();
    }

    /** The variant the face displays; blank while unbound. */
    public StoredVariant boundVariant() {
        CompactPool current = pool();
        if (current == null) return StoredVariant.blank();
        // faceTier is clamped into 0..size-1, so a saved index larger than the current tiers list
        // still picks a valid tier.
        return current.tiers().get(Math.clamp(faceTier, 0, current.tiers().size() - 1));
    }

    /** Whole items of the bound view that {@link #units()} represents (0 unbound). */
    public long boundCount() {
        CompactPool current = pool();
        return current == null ? 0L : current.countOf(boundVariant());
    }

    /** Binds the pool to the variant's compaction family and shows that variant's tier on the face. */
    public BindResult bind(Level level, StoredVariant variant) {
        CompactFamily family = CompactFamily.of(level, variant);
        if (family.isEmpty()) return BindResult.NOT_COMPACTABLE;
        // A non-empty family that does not list this exact variant is also reported as
        // NOT_COMPACTABLE.
        int tier = family.tiers().indexOf(variant);
        if (tier < 0) return BindResult.NOT_COMPACTABLE;
        CompactPool current = pool();
        // For the same family only the face tier changes. No emptiness check is needed because
        // every tier shares the same units.
        if (current != null && current.tiers().equals(family.tiers())) {
            if (tier != faceTier) {
                faceTier = tier;
                setChanged();
                return BindResult.BOUND;
            }
            return BindResult.ALREADY_BOUND;
        }
        // Switching to a different family is refused while the old pool holds units. Otherwise a
        // fresh pool starts at zero units.
        if (current != null && !current.isEmpty()) return BindResult.NOT_EMPTY;
        pool = new CompactPool(family.tiers(), 0L);
        faceTier = tier;
        setChanged();
        return BindResult.BOUND;
    }

    /** Unbinds an empty pool. */
    public BindResult unbind() {
        CompactPool current = pool();
        // The enum is reused for unbinding: ALREADY_BOUND means nothing was bound, and BOUND means
        // the unbind succeeded.
        if (current == null) return BindResult.ALREADY_BOUND;
        if (!current.isEmpty()) return BindResult.NOT_EMPTY;
        pool = null;
        faceTier = 0;
        setChanged();
        return BindResult.BOUND;
    }

    // ---- StorageNode content (one pool entry) ----

    @Override
    public List<StoredEntry> entries() {
        CompactPool current = pool();
        return current == null ? List.of() : current.entries();
    }

    @Override
    public List<StoredEntry> displayEntries() {
        CompactPool current = pool();
        return current == null ? List.of() : current.displayEntries();
    }

    @Override
    public long countOf(StoredVariant variant) {
        CompactPool current = pool();
        return current == null ? 0L : current.countOf(variant);
    }

    @Override
    public int usedTypes() {
        // A compactor holds at most one type, so it reports 1 or 0 used out of 1 total.
        return isBound() ? 1 : 0;
    }

    @Override
    public int totalTypes() {
        return 1;
    }

    @Override
    public long totalStored() {
        CompactPool current = pool();
        return current == null ? 0L : current.totalStored();
    }

    @Override
    public int compactorCount() {
        return 1;
    }

    @Override
    public long insert(ItemStack stack, boolean allowNewTypes) {
        // level is required by the CompactFamily.of lookup further down.
        if (stack.isEmpty() || level == null) return 0L;
        CompactPool current = pool();
        if (current == null) return 0L;
        StoredVariant variant = StoredVariant.of(stack);
        int tier = current.tiers().indexOf(variant);
        if (tier < 0) return 0L;
        // The live family of this variant must still match the pool's tiers.
        CompactFamily family = CompactFamily.of(level, variant);
        if (family.isEmpty() || !family.tiers().equals(current.tiers())) return 0L;
        // worth is the number of base units that one item of this tier stands for.
        long worth = current.multiplier(tier);
        long room = capacity() - current.units();
        if (room <= 0L) return 0L;
        // Only whole items that fit are taken. With 100 units of room and worth 9, 11 items go in
        // and 1 unit of room stays unused. Items that do not fit stay in the stack.
        long take = Math.min(stack.getCount(), room / worth);
        if (take <= 0L) return 0L;
        pool = current.withUnits(current.units() + take * worth);
        // take is no larger than the stack count, so the int cast keeps its value.
        stack.shrink((int) take);
        setChanged();
        return take;
    }

    @Override
    public long extract(StoredVariant variant, long amount) {
        if (amount <= 0L) return 0L;
        CompactPool current = pool();
        if (current == null) return 0L;
        int tier = current.tiers().indexOf(variant);
        if (tier < 0) return 0L;
        long available = current.countOf(variant);
        if (available <= 0L) return 0L;
        long worth = current.multiplier(tier);
        long take = Math.min(amount, available);
        long cost = take * worth;
        // A request the pool cannot cover returns 0 instead of driving the units negative.
        if (cost > current.units()) return 0L;
        pool = current.withUnits(current.units() - cost);
        setChanged();
        return take;
    }

    // ---- Removal ----

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) return;
        // Drops the block as an item carrying its cards, settings and pool.
        ItemStack stack = new ItemStack(state.getBlock());
        CompactPool current = pool();
        // Block entity data is attached only when something differs from a freshly placed block,
        // so an untouched compactor drops as a plain stack.
        if (current != null || cardCount() > 0 || priority != 0 || severed.any()) {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            saveCustomOnly(output);
            BlockItem.setBlockEntityData(stack, ModBlockEntities.COMPACTOR, output);
        }
        // Non-empty contents are also attached as a separate item component alongside the block
        // entity data.
        if (current != null && !current.isEmpty()) {
            stack.set(ModItems.COMPACT_CONTENTS, List.of(current));
        }
        // The cards are now recorded in the item's saved data, so the container is emptied before
        // the single stack is dropped.
        cards.clearContent();
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
    }

    // ---- Persistence ----

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, cards.getItems());
        severed.save(output);
        if (priority != 0) output.putInt(PRIORITY_KEY, priority);
        if (pool != null) {
            output.store(POOL_KEY, CompactPool.CODEC, pool);
            if (faceTier != 0) output.putInt(FACE_TIER_KEY, faceTier);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first so that slots absent from the saved data do not keep cards from before the
        // load.
        cards.clearContent();
        ContainerHelper.loadAllItems(input, cards.getItems());
        severed.load(input);
        // Loaded values are clamped the same way as setters would: priority to -9..9 and face tier
        // to at least 0.
        priority = Math.clamp(input.getIntOr(PRIORITY_KEY, 0), -9, 9);
        pool = input.read(POOL_KEY, CompactPool.CODEC).orElse(null);
        faceTier = Math.max(0, input.getIntOr(FACE_TIER_KEY, 0));
        // Only real expansion cards may survive a reload.
        NonNullList<ItemStack> items = cards.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i).getItem() instanceof ExpansionCardItem)) items.set(i, ItemStack.EMPTY);
        }
        // The invalid pool is kept and only logged here. The next call to pool() clears the
        // binding and resets the face tier.
        if (pool != null && !pool.isValid()) {
            PolyStorage.LOGGER.warn("Compactor at {} loaded an unreadable pool; dropping the binding", getBlockPos());
        }
    }
}
