// Stand-in for Minecraft: a dimension's blocks, block entities and dropped items, with the game's setBlock/update rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    /** Chunks in memory, by ChunkPos.asLong. */
    private final Map<Long, LevelChunk> loadedChunks = new LinkedHashMap<>();
    /** Saved data of chunks that exist but are not loaded. */
    private final Map<Long, CompoundTag> unloadedChunks = new HashMap<>();
    /** Non-player entities (dropped items). */
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }

    public abstract RegistryAccess registryAccess();
    public abstract RecipeAccess recipeAccess();
    public abstract FuelValues fuelValues();
    public abstract PotionBrewing potionBrewing();
    @Override @Nullable public abstract MinecraftServer getServer();
    public abstract List<? extends Player> players();

    // ---- chunks ----

    @Override
    @Nullable
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean requireChunk) {
        LevelChunk chunk = loadedChunks.get(ChunkPos.asLong(x, z));
        if (chunk != null || !requireChunk) return chunk;
        return loadChunk(x, z);
    }

    @Override
    public LevelChunk getChunk(int x, int z) { return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, true); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public boolean hasChunk(int x, int z) { return loadedChunks.containsKey(ChunkPos.asLong(x, z)); }

    /** True when the block's chunk is in memory (reading a block of an unloaded chunk loads it, as in the game). */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }

    /** Loads (or creates, when it never existed) the chunk, recreating its saved block entities. */
    protected LevelChunk loadChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(x, z));
        CompoundTag saved = unloadedChunks.remove(key);
        loadedChunks.put(key, chunk);
        chunk.setLoaded(true);
        if (saved != null) {
            chunk.read(saved, registryAccess());
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    /** Saves the chunk's blocks and block entities and drops it from memory; its block entities become removed. */
    public boolean unloadChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = loadedChunks.get(key);
        if (chunk == null) return false;
        CompoundTag tag = chunk.write(registryAccess());
        onChunkUnloading(chunk);
        loadedChunks.remove(key);
        chunk.setLoaded(false);
        chunk.clearAllBlockEntities();
        unloadedChunks.put(key, tag);
        return true;
    }

    protected void onChunkLoaded(LevelChunk chunk) {}
    protected void onChunkUnloading(LevelChunk chunk) {}

    /** Loaded chunks, in load order (a copy). */
    public List<LevelChunk> loadedChunks() { return new ArrayList<>(loadedChunks.values()); }

    /** Every chunk's save data, loaded or not. */
    protected List<CompoundTag> saveAllChunks() {
        List<CompoundTag> out = new ArrayList<>(unloadedChunks.values());
        for (LevelChunk chunk : loadedChunks.values()) {
            out.add(chunk.write(registryAccess()));
            chunk.tryMarkSaved();
        }
        return out;
    }

    /** Replaces every chunk by the given save data; chunks come back unloaded and load when touched. */
    protected void restoreChunks(List<CompoundTag> chunks) {
        for (LevelChunk chunk : loadedChunks.values()) chunk.clearAllBlockEntities();
        loadedChunks.clear();
        unloadedChunks.clear();
        for (CompoundTag tag : chunks) unloadedChunks.put(ChunkPos.asLong(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0)), tag);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, Block.UPDATE_LIMIT); }

    /**
     * Sets the state as the game does: the chunk swaps the state and creates/replaces/removes the block
     * entity (preRemoveSideEffects first), then - unless UPDATE_KNOWN_SHAPE - each neighbour recomputes
     * its own state through its block's updateShape.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, flags);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            onBlockStateChange(pos, old, now);
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                state.updateNeighbourShapes(this, pos, neighbourFlags, recursionLeft - 1);
            }
        }
        return true;
    }

    /** Hook run right after a block state changed in a chunk (before neighbour updates). */
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {}

    /** Breaks the block as the game does: drops its loot (if asked), then replaces it with air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, Block.UPDATE_LIMIT);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, ItemStack.EMPTY);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** A block entity reported a change: its chunk needs saving. */
    public void blockEntityChanged(BlockPos pos) {
        if (hasChunkAt(pos)) getChunkAt(pos).markUnsaved();
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof Player) return false;
        entities.add(entity);
        return true;
    }

    /** Live non-player entities (a copy). */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    // ---- sounds: nothing is played on a server without clients ----

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {}
    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category) {}
    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {}
    public void playSound(@Nullable Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {}
    public void playSound(@Nullable Entity source, BlockPos pos, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {}

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.identifier() + "]"; }
}
