// Stand-in for Minecraft: a loaded chunk of a level: its block states and live block entities, saved to and read from NBT.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelChunk extends ChunkAccess {
    private static final Logger LOGGER = LoggerFactory.getLogger("LevelChunk");
    private final Level level;
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() { return level; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Every non-air block of this chunk, in placement order. */
    public Map<BlockPos, BlockState> getBlockStates() { return java.util.Collections.unmodifiableMap(states); }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return getBlockEntity(pos, EntityCreationType.IMMEDIATE); }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        // No saved data waits here to be turned into an entity, and one marked removed is still
        // returned; Minecraft promotes pending data and drops a removed entity, returning null.
        BlockEntity be = blockEntities.get(pos);
        if (be == null && creationType == EntityCreationType.IMMEDIATE) {
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                be = entityBlock.newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
        }
        return be;
    }

    @Override
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        Block newBlock = state.getBlock();
        boolean blockChanged = !old.is(newBlock);
        boolean movedByPiston = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        boolean sideEffects = (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0;
        if (blockChanged && old.hasBlockEntity()) {
            if (!level.isClientSide() && sideEffects) {
                BlockEntity be = blockEntities.get(pos);
                if (be != null) be.preRemoveSideEffects(pos, old);
            }
            removeBlockEntity(pos);
        }
        if (blockChanged && level instanceof ServerLevel serverLevel && ((flags & Block.UPDATE_NEIGHBORS) != 0 || movedByPiston)) {
            old.affectNeighborsAfterRemoval(serverLevel, pos, movedByPiston);
        }
        if (!getBlockState(pos).is(newBlock)) return null;
        if (!level.isClientSide() && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) state.onPlace(level, pos, old, movedByPiston);
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(pos, EntityCreationType.CHECK);
            if (be != null && !be.isValidBlockState(state)) {
                LOGGER.warn("Found mismatched block entity @ {}: type = {}, state = {}", pos, be.getType(), state);
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) newBlock).newBlockEntity(pos, state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        markUnsaved();
        return old;
    }

    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        // Only stores the entity; Minecraft's version also, for a chunk in a level, adds the
        // entity's game-event listener and ticker, which this stub never does, here or when the
        // state changes.
        setBlockEntity(blockEntity);
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        if (!state.hasBlockEntity()) {
            LOGGER.warn("Trying to set block entity {} at position {}, but state {} does not allow it", blockEntity, pos, state);
            return;
        }
        BlockState beState = blockEntity.getBlockState();
        if (state != beState) {
            if (!blockEntity.getType().isValid(state)) {
                LOGGER.warn("Trying to set block entity {} at position {}, but state {} does not allow it", blockEntity, pos, state);
                return;
            }
            blockEntity.setBlockState(state);
        }
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos.immutable(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Marks every block entity removed, as unloading does. */
    public void clearAllBlockEntities() {
        blockEntities.values().forEach(BlockEntity::setRemoved);
        blockEntities.clear();
    }

    /** The chunk's save data: every non-air block state and every block entity with full metadata. */
    public CompoundTag write(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x());
        tag.putInt("zPos", chunkPos.z());
        ListTag blocks = new ListTag();
        states.forEach((pos, state) -> {
            CompoundTag entry = writeBlockState(state);
            entry.putIntArray("pos", new int[] {pos.getX(), pos.getY(), pos.getZ()});
            blocks.add(entry);
        });
        tag.put("blocks", blocks);
        ListTag entities = new ListTag();
        for (BlockEntity be : blockEntities.values()) entities.add(be.saveWithFullMetadata(registries));
        tag.put("block_entities", entities);
        return tag;
    }

    /** Fills this (empty) chunk from {@link #write} data, recreating its block entities as chunk loading does. */
    public void read(CompoundTag tag, HolderLookup.Provider registries) {
        for (Tag t : tag.getListOrEmpty("blocks")) {
            CompoundTag entry = t.asCompound().orElseThrow();
            int[] p = entry.getIntArray("pos").orElseThrow();
            BlockState state = readBlockState(entry);
            if (!state.isAir()) states.put(new BlockPos(p[0], p[1], p[2]), state);
        }
        for (Tag t : tag.getListOrEmpty("block_entities")) {
            CompoundTag beTag = t.asCompound().orElseThrow();
            BlockPos pos = BlockEntity.getPosFromTag(beTag);
            BlockState state = getBlockState(pos);
            if (!state.hasBlockEntity()) {
                LOGGER.warn("Dropping block entity data at {}: the block {} has none", pos, state);
                continue;
            }
            BlockEntity be = BlockEntity.loadStatic(pos, state, beTag, registries);
            if (be != null) setBlockEntity(be);
        }
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((property, value) -> props.putString(property.getName(), nameOf(property, value)));
            tag.put("Properties", props);
        }
        return tag;
    }

    public static BlockState readBlockState(CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", "minecraft:air"));
        Block block = id == null || !BuiltInRegistries.BLOCK.containsKey(id) ? Blocks.AIR : BuiltInRegistries.BLOCK.getValue(id);
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (String key : props.keySet()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) state = withValue(state, property, props.getStringOr(key, ""));
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property property, Comparable value) { return property.getName(value); }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        // An unknown value name keeps the current value silently; Minecraft's NbtUtils logs a
        // warning for it.
        return property.getValue(name).map(v -> state.setValue(property, v)).orElse(state);
    }

    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }

    /** The block entities, copied so the chunk may change while iterating. */
    public List<BlockEntity> blockEntitySnapshot() { return new ArrayList<>(blockEntities.values()); }

}
