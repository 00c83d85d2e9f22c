// Stand-in for Minecraft: a recipe slot accepting a set of items, either listed or an item tag.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;

/**
 * Holds either a plain item list or a tag, where the game holds a holder set of items.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike item) {
        return of(new ItemLike[]{item});
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items));
    }

    public static Ingredient of(Stream<? extends ItemLike> items) {
        List<Item> list = items.map(ItemLike::asItem).distinct().toList();
        if (list.isEmpty()) throw new IllegalArgumentException("Ingredient can't be empty");
        return new Ingredient(list, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(null, Objects.requireNonNull(tag));
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (tag != null) return stack.is(tag);
        return items.contains(stack.getItem());
    }

    /** Every accepted item; a tag is expanded to its current members. */
    public Stream<Holder<Item>> items() {
        if (tag != null) return StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false);
        List<Holder<Item>> holders = new ArrayList<>(items.size());
        for (Item item : items) holders.add(item.builtInRegistryHolder());
        return holders.stream();
    }

    public boolean isEmpty() {
        return items().findAny().isEmpty();
    }

    public SlotDisplay display() {
        if (tag != null) return new SlotDisplay.TagSlotDisplay(tag);
        if (items.size() == 1) return new SlotDisplay.ItemSlotDisplay(items.getFirst());
        return new SlotDisplay.Composite(items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && Objects.equals(items, other.items) && Objects.equals(tag, other.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(items, tag);
    }

    @Override
    public String toString() {
        return "Ingredient{" + (tag != null ? "#" + tag.location() : items) + "}";
    }
}
