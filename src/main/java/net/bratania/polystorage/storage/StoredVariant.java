package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The identity of a stored resource: an item together with its component changes, without a count.
 * Two stacks are the same variant when they have the same item and the same components. Immutable;
 * the blank variant is air with no components and stands for "nothing".
 */
public final class StoredVariant {

    private static final StoredVariant BLANK = new StoredVariant(Items.AIR, DataComponentPatch.EMPTY);

    public static final Codec<StoredVariant> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(StoredVariant::getItem),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(StoredVariant::getComponents)
    ).apply(instance, StoredVariant::of));

    private final Item item;
    private final DataComponentPatch components;

    private StoredVariant(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public static StoredVariant blank() {
        return BLANK;
    }

    /** The variant of a stack; blank for an empty stack. */
    public static StoredVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : of(stack.getItem(), stack.getComponentsPatch());
    }

    public static StoredVariant of(Item item, DataComponentPatch components) {
        if (item == null || item == Items.AIR) return BLANK;
        return new StoredVariant(item, components == null ? DataComponentPatch.EMPTY : components);
    }

    public boolean isBlank() {
        return this == BLANK;
    }

    public Item getItem() {
        return item;
    }

    public DataComponentPatch getComponents() {
        return components;
    }

    /** The item's registry holder, which carries its tags. */
    public Holder<Item> getRegistryEntry() {
        return item.builtInRegistryHolder();
    }

    /** A new stack of this variant; empty for the blank variant or a count below one. */
    public ItemStack toStack(int count) {
        if (isBlank() || count <= 0) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }

    /** True when the stack has this variant's item and components. */
    public boolean matches(ItemStack stack) {
        return equals(of(stack));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof StoredVariant other && item == other.item && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, components);
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(item) + (components.isEmpty() ? "" : components.toString());
    }
}
