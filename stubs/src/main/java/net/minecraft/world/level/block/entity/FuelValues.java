// Stand-in for Minecraft: how many ticks each fuel item burns in a furnace.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.SequencedSet;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public class FuelValues {
    private final Map<Item, Integer> items;
    /** Tag entries are resolved when asked, so tags bound after the table was built still count. */
    private final Map<TagKey<Item>, Integer> tags;

    FuelValues(Map<Item, Integer> items, Map<TagKey<Item>, Integer> tags) {
        this.items = items;
        this.tags = tags;
    }

    public boolean isFuel(ItemStack stack) {
        return burnDuration(stack) > 0;
    }

    public SequencedSet<Item> fuelItems() {
        SequencedSet<Item> all = new LinkedHashSet<>();
        for (TagKey<Item> tag : tags.keySet()) {
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) all.add(holder.value());
        }
        all.addAll(items.keySet());
        return all;
    }

    public int burnDuration(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        Integer direct = items.get(stack.getItem());
        if (direct != null) return direct;
        // Direct items win over tags, and the first matching tag wins; in Minecraft's table a
        // tag's items are entered as the tag is added, so the last add of an item wins instead.
        for (Map.Entry<TagKey<Item>, Integer> entry : tags.entrySet()) {
            if (stack.is(entry.getKey())) return entry.getValue();
        }
        return 0;
    }

    /** The vanilla table (a subset), in ticks: coal 1600, blaze rod 2400, lava bucket 20000, wood 300, stick 100. */
    public static FuelValues vanillaBurnTimes() {
        return vanillaBurnTimes(200);
    }

    /**
     * Needs no registry lookup or feature flags, unlike Minecraft's, so no item is left out for
     * being disabled.
     */
    public static FuelValues vanillaBurnTimes(int smeltingTime) {
        return new Builder()
                .add(Items.LAVA_BUCKET, smeltingTime * 100)
                .add(Items.BLAZE_ROD, smeltingTime * 12)
                .add(Items.COAL, smeltingTime * 8)
                .add(Items.CHARCOAL, smeltingTime * 8)
                .add(ItemTags.LOGS, smeltingTime * 3 / 2)
                .add(ItemTags.PLANKS, smeltingTime * 3 / 2)
                .add(Items.CRAFTING_TABLE, smeltingTime * 3 / 2)
                .add(Items.CHEST, smeltingTime * 3 / 2)
                .add(Items.STICK, smeltingTime / 2)
                .build();
    }

    public static class Builder {
        private final Map<Item, Integer> items = new LinkedHashMap<>();
        private final Map<TagKey<Item>, Integer> tags = new LinkedHashMap<>();

        public Builder add(TagKey<Item> tag, int time) {
            tags.put(tag, time);
            return this;
        }

        public Builder add(ItemLike item, int time) {
            items.put(item.asItem(), time);
            return this;
        }

        public Builder remove(TagKey<Item> tag) {
            tags.remove(tag);
            items.keySet().removeIf(item -> item.builtInRegistryHolder().is(tag));
            return this;
        }

        public FuelValues build() {
            return new FuelValues(Map.copyOf(items), new LinkedHashMap<>(tags));
        }
    }
}
