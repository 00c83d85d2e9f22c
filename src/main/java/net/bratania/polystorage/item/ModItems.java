/*
 * Registers the mod's content in a single register() call that fills these static fields. It first
 * registers seven persistent data components and hands each one to Polymer, then registers the
 * items, each under a ResourceKey built from PolyStorage.id. Every field is null until register
 * runs, and other classes such as CraftingPatternItem read these fields directly, so registration
 * must happen before any stack is built or read.
 */
package net.bratania.polystorage.item;

import com.mojang.serialization.Codec;

import eu.pb4.polymer.core.api.other.PolymerComponent;

import java.util.ArrayList;
import java.util.List;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.storage.CompactPool;
import net.bratania.polystorage.storage.CraftingPattern;
import net.bratania.polystorage.storage.ProcessPattern;
import net.bratania.polystorage.storage.StoredEntry;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Registers the mod's data components and items.
 */
public class ModItems {

    /** Attached to cell stacks: the stored contents. */
    public static DataComponentType<List<StoredEntry>> CELL_CONTENTS;

    /** Attached to bound remotes: where they point. */
    public static DataComponentType<GlobalPos> REMOTE_BINDING;

    /** Attached to remotes: their fuel. */
    public static DataComponentType<Integer> REMOTE_FUEL;

    /** Attached to encoded patterns: the recipe. */
    public static DataComponentType<CraftingPattern> PATTERN;

    /** Attached to encoded processing patterns: the job. */
    public static DataComponentType<ProcessPattern> PROCESS_PATTERN;

    /** A cell partition: the variant list it is restricted to. */
    public static DataComponentType<List<StoredVariant>> CELL_PARTITION;

    /** Compactor contents. */
    public static DataComponentType<List<CompactPool>> COMPACT_CONTENTS;

    /** Registered storage cells, in {@link StorageCellItem.Tier} order. */
    public static final List<StorageCellItem> STORAGE_CELLS = new ArrayList<>();

    /**
     * Public and mutable, and null until register() assigns it.
     */
    public static StorageRemoteItem STORAGE_REMOTE;
    public static WrenchItem WRENCH;
    public static ExpansionCardItem EXPANSION_CARD;
    public static CraftingPatternItem BLANK_PATTERN;
    public static CraftingPatternItem CRAFTING_PATTERN;
    public static ProcessPatternItem PROCESS_PATTERN_ITEM;

    /**
     * Meant to run once; a second call would append every cell to STORAGE_CELLS again.
     */
    public static void register() {
        // Components come before items, so the component fields are already set by the time any
        // item exists.
        CELL_CONTENTS = registerComponent("cell_contents", StoredEntry.LIST_CODEC);
        REMOTE_BINDING = registerComponent("remote_binding", GlobalPos.CODEC);
        REMOTE_FUEL = registerComponent("remote_fuel", Codec.INT);
        PATTERN = registerComponent("pattern", CraftingPattern.CODEC);
        PROCESS_PATTERN = registerComponent("process_pattern", ProcessPattern.CODEC);
        CELL_PARTITION = registerComponent("cell_partition", StoredVariant.CODEC.listOf());
        COMPACT_CONTENTS = registerComponent("compact_contents", CompactPool.LIST_CODEC);

        // Tier.values() follows declaration order, so index i of STORAGE_CELLS holds the cell of
        // the i-th tier.
        for (StorageCellItem.Tier tier : StorageCellItem.Tier.values()) {
            STORAGE_CELLS.add(registerCell(tier));
        }
        STORAGE_REMOTE = registerRemote();
        WRENCH = registerWrench();
        EXPANSION_CARD = registerExpansionCard();
        // Two instances of the same class that differ only by the encoded flag; their names match
        // the model paths chosen in the CraftingPatternItem constructor.
        BLANK_PATTERN = registerPattern("blank_pattern", false);
        CRAFTING_PATTERN = registerPattern("crafting_pattern", true);
        PROCESS_PATTERN_ITEM = registerProcessPattern();
    }

    /**
     * persistent(codec) saves the component with the stack using the given codec, and Polymer's
     * registerDataComponent is then called for the same type.
     */
    private static <T> DataComponentType<T> registerComponent(String name, Codec<T> codec) {
        DataComponentType<T> type = Registry.register(
                BuiltInRegistries.DATA_COMPONENT_TYPE,
                PolyStorage.id(name),
                DataComponentType.<T>builder().persistent(codec).build());
        PolymerComponent.registerDataComponent(type);
        return type;
    }

    /**
     * The same key goes into the properties through setId and into the registry, so the item's own
     * id and its registry entry agree.
     */
    private static StorageCellItem registerCell(StorageCellItem.Tier tier) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PolyStorage.id(tier.itemName()));
        return Registry.register(BuiltInRegistries.ITEM, key, new StorageCellItem(tier, new Item.Properties().setId(key)));
    }

    private static StorageRemoteItem registerRemote() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PolyStorage.id("storage_remote"));
        return Registry.register(BuiltInRegistries.ITEM, key, new StorageRemoteItem(new Item.Properties().setId(key)));
    }

    private static WrenchItem registerWrench() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PolyStorage.id("wrench"));
        return Registry.register(BuiltInRegistries.ITEM, key, new WrenchItem(new Item.Properties().setId(key)));
    }

    /**
     * Uses the same key-then-register pattern as the other helpers, with the encoded flag passed
     * to the constructor.
     */
    private static CraftingPatternItem registerPattern(String name, boolean encoded) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PolyStorage.id(name));
        return Registry.register(
                BuiltInRegistries.ITEM, key, new CraftingPatternItem(encoded, new Item.Properties().setId(key)));
    }

    private static ExpansionCardItem registerExpansionCard() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PolyStorage.id("expansion_card"));
        return Registry.register(
                BuiltInRegistries.ITEM,
                key,
                new ExpansionCardItem(new Item.Properties().setId(key)));
    }

    private static ProcessPatternItem registerProcessPattern() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PolyStorage.id("process_pattern"));
        return Registry.register(
                BuiltInRegistries.ITEM,
                key,
                new ProcessPatternItem(new Item.Properties().setId(key)));
    }
}
