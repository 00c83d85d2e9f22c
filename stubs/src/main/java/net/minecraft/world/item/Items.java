// Stand-in for Minecraft: the vanilla items the mod names and the example and tests use, registered like the mod's own.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item BIRCH_LOG = registerBlock(Blocks.BIRCH_LOG);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item BIRCH_PLANKS = registerBlock(Blocks.BIRCH_PLANKS);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);
    public static final Item SMOKER = registerBlock(Blocks.SMOKER);
    public static final Item BLAST_FURNACE = registerBlock(Blocks.BLAST_FURNACE);
    public static final Item BREWING_STAND = registerBlock(Blocks.BREWING_STAND);
    public static final Item BARREL = registerBlock(Blocks.BARREL);
    public static final Item DISPENSER = registerBlock(Blocks.DISPENSER);
    public static final Item DROPPER = registerBlock(Blocks.DROPPER);
    public static final Item HOPPER = registerBlock(Blocks.HOPPER);
    public static final Item IRON_BARS = registerBlock(Blocks.IRON_BARS);
    public static final Item LODESTONE = registerBlock(Blocks.LODESTONE);
    public static final Item SMITHING_TABLE = registerBlock(Blocks.SMITHING_TABLE);
    public static final Item FLETCHING_TABLE = registerBlock(Blocks.FLETCHING_TABLE);
    public static final Item ALLIUM = registerBlock(Blocks.ALLIUM);
    public static final Item COMPARATOR = registerBlock(Blocks.COMPARATOR);

    /**
     * Every item from here on is a plain Item, whereas the game gives several of them, such as the
     * buckets, potion, egg and maps, their own Item subclasses with their own behaviour.
     */
    public static final Item SAND = register("sand");
    public static final Item GLASS = register("glass");
    public static final Item DIRT = register("dirt");
    public static final Item STICK = register("stick");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item DIAMOND = register("diamond");
    public static final Item COAL = register("coal");
    public static final Item CHARCOAL = register("charcoal");
    public static final Item BUCKET = register("bucket", p -> p.stacksTo(16));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> p.stacksTo(1).craftRemainder(BUCKET));
    public static final Item WATER_BUCKET = register("water_bucket", p -> p.stacksTo(1).craftRemainder(BUCKET));
    public static final Item MILK_BUCKET = register("milk_bucket", p -> p.stacksTo(1).craftRemainder(BUCKET));
    public static final Item SUGAR = register("sugar");
    public static final Item EGG = register("egg", p -> p.stacksTo(16));
    public static final Item WHEAT = register("wheat");
    public static final Item CAKE = register("cake", p -> p.stacksTo(1));
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item POTION = register("potion", p -> p.stacksTo(1));
    public static final Item NETHER_WART = register("nether_wart");
    public static final Item BEEF = register("beef");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item ARROW = register("arrow");
    public static final Item SPECTRAL_ARROW = register("spectral_arrow");
    public static final Item BARRIER = register("barrier");
    public static final Item BOOK = register("book");
    public static final Item WRITABLE_BOOK = register("writable_book", p -> p.stacksTo(1));
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", p -> p.stacksTo(1));
    public static final Item BRUSH = register("brush", p -> p.stacksTo(1));
    public static final Item EMERALD = register("emerald");
    public static final Item MAP = register("map");
    public static final Item FILLED_MAP = register("filled_map");
    public static final Item FLINT = register("flint");
    public static final Item PAPER = register("paper");
    public static final Item RECOVERY_COMPASS = register("recovery_compass");
    public static final Item SPYGLASS = register("spyglass", p -> p.stacksTo(1));
    public static final DyedItemSet DYE = new DyedItemSet(color -> register(color.getName() + "_dye"));
    public static final DyedItemSet STAINED_GLASS_PANE = new DyedItemSet(color -> register(color.getName() + "_stained_glass_pane"));

    private Items() {}

    /** Binds the vanilla item tags (the game does this when it loads its data). */
    public static void bindTags() {
        // Each tag gets only the items listed here, while the game's planks and logs tags hold
        // every wood type and are filled from data when the game loads.
        BuiltInRegistries.ITEM.bindTag(ItemTags.PLANKS, List.of(OAK_PLANKS, BIRCH_PLANKS));
        BuiltInRegistries.ITEM.bindTag(ItemTags.LOGS, List.of(OAK_LOG, BIRCH_LOG));
        BuiltInRegistries.ITEM.bindTag(ItemTags.COALS, List.of(COAL, CHARCOAL));
    }

    private static Item register(String name) {
        return register(name, p -> p);
    }

    private static Item register(String name, Function<Item.Properties, Item.Properties> properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.apply(new Item.Properties().setId(key))));
    }

    private static Item registerBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        return Registry.register(BuiltInRegistries.ITEM, key,
                new BlockItem(block, new Item.Properties().setId(key).useBlockDescriptionPrefix()));
    }
}
