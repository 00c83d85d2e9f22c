// Stand-in for Minecraft: a block type with its canonical states, placement, drops and update flags.
package net.minecraft.world.level.block;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;
    public static final int UPDATE_SKIP_ON_PLACE = 512;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;
    public static final int UPDATE_LIMIT = 512;

    /** Loot tables read from data/<ns>/loot_table/blocks/<path>.json, cached per block (empty list = drops nothing). */
    private static final Map<Block, List<Identifier>> LOOT = new ConcurrentHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private final ResourceKey<Block> key;
    @Nullable private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        if (properties.id() == null) throw new NullPointerException("Block id not set");
        this.key = properties.id();
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        this.registerDefaultState(this.stateDefinition.any());
    }

    @Override
    protected Block asBlock() { return this; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    /** The state to place for this context; null refuses the placement. */
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return this.defaultBlockState(); }

    /** Called after the block was placed by an entity from a stack (BlockItem.place). */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /** The registered item placing this block (found once among the registered BlockItems), or air. */
    @Override
    public Item asItem() {
        // Scans the item registry on every call until a BlockItem is found, while the game keeps a
        // block-to-item map that is filled as block items register.
        if (item == null) {
            Item found = BuiltInRegistries.ITEM.stream()
                    .filter(i -> i instanceof BlockItem blockItem && blockItem.getBlock() == this)
                    .findFirst().orElse(null);
            if (found == null) return Items.AIR;
            item = found;
        }
        return item;
    }

    public String getDescriptionId() {
        return "block." + key.identifier().getNamespace() + "." + key.identifier().getPath().replace('/', '.');
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    /** Replaces {@code oldState} at {@code pos} by the shape-updated state, breaking the block when it became air. */
    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (newState != oldState) {
            if (newState.isAir()) {
                // Only a Level can break the block here, with no client-side check, while in the
                // game any LevelAccessor breaks it when not on the client.
                if (level instanceof Level l) l.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags) {
        updateOrDestroy(oldState, newState, level, pos, flags, UPDATE_LIMIT);
    }

    /**
     * What breaking this state yields. Like the game, drops come from the block's loot table
     * (data/&lt;ns&gt;/loot_table/blocks/&lt;path&gt;.json on the class path, "minecraft:item" entries); vanilla
     * blocks, whose tables the stand-in doesn't ship, drop their own item. A block without a
     * table drops nothing: whatever its block entity drops itself comes from preRemoveSideEffects.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        List<ItemStack> out = new ArrayList<>();
        for (Identifier itemId : lootOf(state.getBlock())) {
            Item item = BuiltInRegistries.ITEM.getValue(itemId);
            if (item != null && item != Items.AIR) out.add(new ItemStack(item));
        }
        return out;
    }

    private static List<Identifier> lootOf(Block block) {
        return LOOT.computeIfAbsent(block, b -> {
            if (!b.properties.hasLootTable()) return List.of();
            Identifier id = b.key.identifier();
            String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
            ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : Block.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in != null) return readLootTable(in);
            } catch (Exception e) {
                throw new IllegalStateException("Unreadable loot table " + path, e);
            }
            if (!"minecraft".equals(id.getNamespace())) return List.of();
            Item self = b.asItem();
            return self == Items.AIR ? List.of() : List.of(BuiltInRegistries.ITEM.getKey(self));
        });
    }

    private static List<Identifier> readLootTable(InputStream in) {
        List<Identifier> out = new ArrayList<>();
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray pools = root.has("pools") ? root.getAsJsonArray("pools") : new JsonArray();
        for (JsonElement poolEl : pools) {
            JsonObject pool = poolEl.getAsJsonObject();
            // Only a plain number counts as rolls, so a number-provider object gives one roll,
            // where the game samples it.
            int rolls = pool.has("rolls") && pool.get("rolls").isJsonPrimitive() ? pool.get("rolls").getAsInt() : 1;
            for (int r = 0; r < rolls; r++) {
                for (JsonElement entryEl : pool.getAsJsonArray("entries")) {
                    JsonObject entry = entryEl.getAsJsonObject();
                    String type = entry.has("type") ? entry.get("type").getAsString() : "";
                    // Conditions, functions, weights, counts and non-item entry types are all
                    // ignored, unlike the game's loot evaluation.
                    if (type.equals("minecraft:item") || type.equals("item")) {
                        out.add(Identifier.parse(entry.get("name").getAsString()));
                        break; // one entry per roll (the first that applies)
                    }
                }
            }
        }
        return out;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos, null)) popResource(level, pos, stack);
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        // The tool and breaker are ignored, so enchantments such as Silk Touch or Fortune change
        // nothing, while the game passes both into the loot context.
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity)) popResource(level, pos, stack);
        }
    }

    /** Spawns {@code stack} as a dropped item near the centre of {@code pos}. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // There is no doTileDrops game rule check here, unlike the game.
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    @Override
    public String toString() { return "Block{" + key.identifier() + "}"; }
}
