// Stand-in for Minecraft: the vanilla blocks the mod and its tests use, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    /**
     * Stone and the other blocks here get no strength, sound or tool requirement, unlike vanilla,
     * where for example stone needs a pickaxe to drop anything.
     */
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, BlockBehaviour.Properties.of());
    /**
     * Logs are plain Block here, so unlike vanilla they have no axis state.
     */
    public static final Block OAK_LOG = register("oak_log", Block::new, BlockBehaviour.Properties.of());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, BlockBehaviour.Properties.of());
    public static final Block BIRCH_LOG = register("birch_log", Block::new, BlockBehaviour.Properties.of());
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, BlockBehaviour.Properties.of());
    public static final Block IRON_BLOCK = register("iron_block", Block::new, BlockBehaviour.Properties.of());
    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of());
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new, BlockBehaviour.Properties.of());
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, BlockBehaviour.Properties.of());
    public static final Block SMOKER = register("smoker", SmokerBlock::new, BlockBehaviour.Properties.of());
    public static final Block BLAST_FURNACE = register("blast_furnace", BlastFurnaceBlock::new, BlockBehaviour.Properties.of());
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new, BlockBehaviour.Properties.of());
    public static final Block BARREL = register("barrel", BarrelBlock::new, BlockBehaviour.Properties.of());
    /**
     * Dispenser, dropper, hopper, crafting table, comparator, allium, barrier, structure void and
     * the smithing and fletching tables are plain Block here, without the behaviour of their
     * vanilla block classes.
     */
    public static final Block DISPENSER = register("dispenser", Block::new, BlockBehaviour.Properties.of());
    public static final Block DROPPER = register("dropper", Block::new, BlockBehaviour.Properties.of());
    public static final Block HOPPER = register("hopper", Block::new, BlockBehaviour.Properties.of());
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new, BlockBehaviour.Properties.of());
    public static final Block LODESTONE = register("lodestone", Block::new, BlockBehaviour.Properties.of());
    public static final Block SMITHING_TABLE = register("smithing_table", Block::new, BlockBehaviour.Properties.of());
    public static final Block FLETCHING_TABLE = register("fletching_table", Block::new, BlockBehaviour.Properties.of());
    public static final Block BARRIER = register("barrier", Block::new, BlockBehaviour.Properties.of().noLootTable());
    public static final Block STRUCTURE_VOID = register("structure_void", Block::new, BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable());
    public static final Block ALLIUM = register("allium", Block::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block COMPARATOR = register("comparator", Block::new, BlockBehaviour.Properties.of());

    public static Block register(ResourceKey<Block> key, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Block block = factory.apply(properties.setId(key));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        return register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)), factory, properties);
    }
}
