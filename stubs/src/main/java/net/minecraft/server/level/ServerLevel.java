// Stand-in for Minecraft: a server dimension: ticks block entities, dropped items, players and Polymer element holders; saves and loads its chunks and SavedData.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eu.pb4.polymer.virtualentity.impl.HolderHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override public RecipeManager recipeAccess() { return server.getRecipeManager(); }
    @Override public FuelValues fuelValues() { return server.fuelValues(); }
    @Override public PotionBrewing potionBrewing() { return server.potionBrewing(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The online players currently in this level. */
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this && !p.isRemoved()) out.add(p);
        return out;
    }

    /** Particles only matter to clients; none are connected, so nobody receives them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> int sendParticles(T type, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        return 0;
    }

    /** Dropped items lying in this level. */
    public List<ItemEntity> droppedItems() {
        List<ItemEntity> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof ItemEntity item) out.add(item);
        return out;
    }

    /** One game tick of this level: dropped items, players, block-entity tickers, then Polymer element holders. */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (Entity e : getEntities()) if (e instanceof ItemEntity item && !item.isRemoved()) item.tick();
        entities.removeIf(Entity::isRemoved);
        for (ServerPlayer player : players()) player.tick();
        tickBlockEntities();
        HolderHooks.tick(this);
    }

    /** Runs the ticker each loaded block entity's block hands out (EntityBlock.getTicker), as the game does every tick. */
    protected void tickBlockEntities() {
        List<BlockEntity> ticking = new ArrayList<>();
        for (LevelChunk chunk : loadedChunks()) ticking.addAll(chunk.blockEntitySnapshot());
        for (BlockEntity be : ticking) {
            if (be.isRemoved() || !isLoaded(be.getBlockPos())) continue;
            tickBlockEntity(be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockPos pos = be.getBlockPos();
        BlockState state = getBlockState(pos);
        if (!be.getType().isValid(state)) return;
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, pos, state, be);
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        HolderHooks.onBlockChanged(this, pos, oldState, newState);
    }

    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        chunk.getBlockStates().forEach((pos, state) -> HolderHooks.onBlockChanged(this, pos, Blocks.AIR.defaultBlockState(), state));
    }

    @Override
    protected void onChunkUnloading(LevelChunk chunk) {
        chunk.getBlockStates().forEach((pos, state) -> HolderHooks.onBlockChanged(this, pos, state, Blocks.AIR.defaultBlockState()));
    }

    /** Everything the game writes for this level at save time: every chunk (blocks + block entities), its SavedData and its time. */
    public CompoundTag saveLevel() {
        CompoundTag tag = new CompoundTag();
        ListTag chunks = new ListTag();
        chunks.addAll(saveAllChunks());
        tag.put("chunks", chunks);
        tag.put("data", dataStorage.saveToTag());
        return tag;
    }

    /** Replaces this level's chunks and SavedData with saved ones (as starting the server on an existing world does). */
    public void loadLevel(CompoundTag tag) {
        List<CompoundTag> chunks = new ArrayList<>();
        for (Tag t : tag.getListOrEmpty("chunks")) t.asCompound().ifPresent(chunks::add);
        restoreChunks(chunks);
        dataStorage.loadFromTag(tag.getCompoundOrEmpty("data"));
        // Loaded chunks come back as the game brings them back: all of them, as if players were around.
        for (CompoundTag c : chunks) getChunk(c.getIntOr("xPos", 0), c.getIntOr("zPos", 0));
    }
}
