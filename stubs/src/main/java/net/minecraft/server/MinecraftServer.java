// Stand-in for Minecraft: the dedicated-server host: its levels, players, recipes/fuel/brewing, task queue, tick loop and world save.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import eu.pb4.polymer.virtualentity.impl.HolderHooks;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.VanillaRecipes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.FuelValues;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final RegistryAccess registryAccess = RegistryAccess.BUILT_IN;
    private final RecipeManager recipeManager;
    private final FuelValues fuelValues;
    private final PotionBrewing potionBrewing;
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running = true;
    @Nullable private CompoundTag worldSave;

    /** Starts a server on a fresh world (the overworld exists from the start). */
    public MinecraftServer() {
        this(null);
    }

    /** Starts a server on the world {@code worldSave} (from {@link #getWorldSave()}) as restarting the game does. */
    public MinecraftServer(@Nullable CompoundTag worldSave) {
        Bootstrap.bootStrap();
        this.playerList = new PlayerList(this);
        this.recipeManager = VanillaRecipes.createManager();
        this.fuelValues = FuelValues.vanillaBurnTimes();
        this.potionBrewing = PotionBrewing.bootstrap();
        createLevel(Level.OVERWORLD);
        if (worldSave != null) loadWorld(worldSave);
    }

    // ---- levels ----

    /** Adds a dimension (host action; the overworld always exists). */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

    // ---- shared game data ----

    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public FuelValues fuelValues() { return fuelValues; }
    public PotionBrewing potionBrewing() { return potionBrewing; }

    // ---- tasks and ticks ----

    /** Queues {@code task} to run on the server thread at the start of the next tick (as packet handling does). */
    public void execute(Runnable task) {
        if (!running) return;
        pendingTasks.add(task);
    }

    /** Runs every queued task, including tasks queued by those tasks. */
    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
    }

    /** One server tick: pending tasks, then each level (items, players, block entities, element holders). */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        if (!running) return;
        tickCount++;
        List<Runnable> queued = new ArrayList<>();
        Runnable task;
        while ((task = pendingTasks.poll()) != null) queued.add(task);
        queued.forEach(Runnable::run);
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
    }

    // ---- save / stop ----

    /** Saves every level (chunks, block entities, SavedData) into the world save; see {@link #getWorldSave()}. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        CompoundTag world = new CompoundTag();
        CompoundTag dims = new CompoundTag();
        levels.forEach((key, level) -> dims.put(key.identifier().toString(), level.saveLevel()));
        world.put("levels", dims);
        world.putInt("TickCount", tickCount);
        this.worldSave = world;
        return true;
    }

    /** The world as last saved (a copy), or null before the first save. */
    @Nullable
    public CompoundTag getWorldSave() { return worldSave == null ? null : worldSave.copy(); }

    private void loadWorld(CompoundTag world) {
        this.worldSave = world.copy();
        CompoundTag dims = world.getCompoundOrEmpty("levels");
        for (String key : dims.keySet()) {
            Identifier id = Identifier.tryParse(key);
            if (id == null) continue;
            createLevel(ResourceKey.create(Registries.DIMENSION, id)).loadLevel(dims.getCompoundOrEmpty(key));
        }
        this.tickCount = world.getIntOr("TickCount", 0);
    }

    /** Stops the server as the game does: players leave (closing their screens), the world is saved, holders are dropped. */
    public void stopServer() {
        if (!running) return;
        runAllTasks();
        playerList.removeAll();
        saveEverything(false, true, true);
        for (ServerLevel level : getAllLevels()) HolderHooks.onLevelClosed(level);
        running = false;
        pendingTasks.clear();
    }

}
