/*
 * Keeps process-pattern items in a slot container and reports which of them apply to whichever
 * known machine sits next to the block. The attached machine is never stored: attachedFace rescans
 * the neighbours on every call, and attachedMachine, attachedMachinePos and validPatterns all
 * build on that scan, so their results follow neighbouring block changes at once. The severed-face
 * set and two optional ghost resources are kept beside the patterns, and all of it is written to
 * and read back from the block entity's saved data.
 */
package net.bratania.polystorage.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.item.ProcessPatternItem;
import net.bratania.polystorage.storage.MachineKind;
import net.bratania.polystorage.storage.NetworkNode;
import net.bratania.polystorage.storage.ProcessPattern;
import net.bratania.polystorage.storage.SeveredFaces;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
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
 * The Crafter: stores process patterns in 9 slots and exposes the ones that
 * match the machine it is attached to.
 */
public class CrafterBlockEntity extends BlockEntity implements NetworkNode {
    public static final int PATTERN_SLOTS = PolyStorage.CRAFTER_PATTERN_SLOTS;
    private static final String GHOST_INPUT_KEY = "ghost_input";
    private static final String GHOST_FUEL_KEY = "ghost_fuel";

    /**
     * Cached once; the scan walks faces in Direction's declaration order, so when several
     * neighbours are machines the earliest face in that order wins.
     */
    private static final Direction[] FACES = Direction.values();

    /**
     * Slot edits go through this container, so forwarding setChanged marks the block entity dirty
     * and pattern changes are saved.
     */
    private final SimpleContainer patterns = new SimpleContainer(PATTERN_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            CrafterBlockEntity.this.setChanged();
        }
    };
    private final SeveredFaces severed = new SeveredFaces();

    /** Ghost input/fuel resources; {@link StoredVariant#blank} = none. Persisted
     *  only when set. */
    private StoredVariant ghostInput = StoredVariant.blank();
    private StoredVariant ghostFuel = StoredVariant.blank();

    public CrafterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRAFTER, pos, state);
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

    /** World-derived: the first face with an adjacent block of a known machine
     *  kind, or null if there is none. */
    public Direction attachedFace() {
        // An unplaced entity has no neighbours to inspect, so it reports no attached face.
        if (level == null) return null;
        for (Direction face : FACES) {
            if (MachineKind.of(level.getBlockState(worldPosition.relative(face)).getBlock()) != null) {
                return face;
            }
        }
        return null;
    }

    public MachineKind attachedMachine() {
        Direction face = attachedFace();
        // A non-null face implies the level was set, so the lookup below always has a level to
        // read.
        if (face == null) return null;
        return MachineKind.of(level.getBlockState(worldPosition.relative(face)).getBlock());
    }

    /** World position of the attached machine block, or null if not bound. */
    public BlockPos attachedMachinePos() {
        Direction face = attachedFace();
        return face == null ? null : worldPosition.relative(face);
    }

    public SimpleContainer patterns() {
        return patterns;
    }

    /** Patterns in the slots that match the attached machine and pass validation. */
    public List<ProcessPattern> validPatterns(Level level) {
        // The machine is resolved through this entity's own level; the level argument only feeds
        // pattern validation.
        MachineKind machine = attachedMachine();
        if (machine == null) return List.of();
        ArrayList<ProcessPattern> valid = new ArrayList<>(PATTERN_SLOTS);
        for (int i = 0; i < PATTERN_SLOTS; i++) {
            // Slots whose item yields no pattern, and patterns made for another machine kind, are
            // skipped; validation can still drop a matching one, so the list may be shorter than
            // the count of filled slots.
            ProcessPattern raw = ProcessPatternItem.patternOf(patterns.getItem(i));
            if (raw == null || raw.machine() != machine) continue;
            ProcessPattern.validate(raw, level).ifPresent(valid::add);
        }
        return valid;
    }

    /** "Ghost" supplied resources (see the field docs). */
    public StoredVariant ghostInput() { return ghostInput; }
    public StoredVariant ghostFuel() { return ghostFuel; }

    public void setGhostInput(StoredVariant variant) {
        // Null is turned into blank, so callers can clear the ghost with null and readers never
        // get null back.
        this.ghostInput = variant == null ? StoredVariant.blank() : variant;
        setChanged();
    }

    public void setGhostFuel(StoredVariant variant) {
        this.ghostFuel = variant == null ? StoredVariant.blank() : variant;
        setChanged();
    }

    /** Drops the pattern items before the block is removed. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) return;
        // Clearing after the drop leaves the slots empty, so the same pattern items cannot be
        // handed out again from this container.
        Containers.dropContents(level, worldPosition, patterns);
        patterns.clearContent();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, patterns.getItems());
        severed.save(output);
        // Blank ghosts are not written, and loading maps a missing key back to blank, so both
        // states round-trip.
        if (!ghostInput.isBlank()) output.store(GHOST_INPUT_KEY, StoredVariant.CODEC, ghostInput);
        if (!ghostFuel.isBlank()) output.store(GHOST_FUEL_KEY, StoredVariant.CODEC, ghostFuel);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Emptied first because loading fills only the slots present in the saved data, so stale
        // items would otherwise remain.
        patterns.clearContent();
        ContainerHelper.loadAllItems(input, patterns.getItems());
        severed.load(input);
        NonNullList<ItemStack> items = patterns.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Any non-pattern item found after loading is removed, so every filled slot holds a
            // pattern item once read back.
            if (!(items.get(i).getItem() instanceof ProcessPatternItem)) {
                items.set(i, ItemStack.EMPTY);
            }
        }
        ghostInput = input.read(GHOST_INPUT_KEY, StoredVariant.CODEC).orElse(StoredVariant.blank());
        ghostFuel = input.read(GHOST_FUEL_KEY, StoredVariant.CODEC).orElse(StoredVariant.blank());
    }
}
