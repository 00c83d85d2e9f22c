// Stand-in for Minecraft: per-position data and logic attached to a block, saved and loaded through ValueOutput/ValueInput.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BlockEntity {
    private static final Logger LOGGER = LoggerFactory.getLogger("BlockEntity");
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
        if (!type.isValid(state)) {
            throw new IllegalStateException("Invalid block entity " + type + " state at " + pos + ", got " + state);
        }
    }

    public static BlockPos getPosFromTag(CompoundTag tag) {
        return new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0));
    }

    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }

    protected void loadAdditional(ValueInput input) {}

    /**
     * Vanilla also reads the block entity's saved data components here, but this stub restores
     * only what loadAdditional reads, so component data is not restored.
     */
    public final void loadWithComponents(ValueInput input) { this.loadAdditional(input); }

    public final void loadCustomOnly(ValueInput input) { this.loadAdditional(input); }

    protected void saveAdditional(ValueOutput output) {}

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        this.saveWithFullMetadata(output);
        return output.buildResult();
    }

    public void saveWithFullMetadata(ValueOutput output) {
        this.saveWithoutMetadata(output);
        this.saveMetadata(output);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        this.saveWithoutMetadata(output);
        return output.buildResult();
    }

    /**
     * Vanilla also writes the data components alongside saveAdditional, but this stub writes only
     * what saveAdditional puts out.
     */
    public void saveWithoutMetadata(ValueOutput output) { this.saveAdditional(output); }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        this.saveCustomOnly(output);
        return output.buildResult();
    }

    public void saveCustomOnly(ValueOutput output) { this.saveAdditional(output); }

    private void saveMetadata(ValueOutput output) {
        addEntityType(output, this.type);
        output.putInt("x", worldPosition.getX());
        output.putInt("y", worldPosition.getY());
        output.putInt("z", worldPosition.getZ());
    }

    public static void addEntityType(ValueOutput output, BlockEntityType<?> type) {
        Identifier key = BlockEntityType.getKey(type);
        if (key == null) throw new IllegalStateException(type + " is missing a mapping! This is a bug!");
        output.putString("id", key.toString());
    }

    /** Recreates a saved block entity from its full-metadata tag (as chunk loading does); null when unknown or broken. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        String idString = tag.getStringOr("id", "");
        Identifier id = Identifier.tryParse(idString);
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
        if (type == null) {
            LOGGER.error("Skipping BlockEntity with id {}", idString);
            return null;
        }
        BlockEntity be;
        try {
            be = type.create(pos, state);
        } catch (Throwable t) {
            LOGGER.error("Failed to create block entity {} for block {} at position {}", idString, state, pos, t);
            return null;
        }
        if (be == null) return null;
        try {
            be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
            return be;
        } catch (Throwable t) {
            LOGGER.error("Failed to load data for block entity {} for block {} at position {}", idString, state, pos, t);
            return null;
        }
    }

    public void setChanged() {
        if (this.level != null) setChanged(this.level, this.worldPosition, this.blockState);
    }

    protected static void setChanged(Level level, BlockPos pos, BlockState state) {
        // Vanilla also notifies comparators that read this block's output signal, unless the state
        // is air, but this stub only marks the position changed.
        level.blockEntityChanged(pos);
    }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public BlockEntityType<?> getType() { return type; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { this.remove = true; }
    public void clearRemoved() { this.remove = false; }
    public boolean isValidBlockState(BlockState state) { return type.isValid(state); }

    /** Called by the level when the block is replaced/broken, before this block entity is removed; a container drops its contents. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this instanceof Container container && this.level != null) {
            Containers.dropContents(this.level, pos, container);
        }
    }

}
