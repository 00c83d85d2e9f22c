// Stand-in for Minecraft: what one recipe slot shows: an item, a stack, a tag's items, any fuel, or several.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.FuelValues;

/**
 * Has no codecs or stream codecs, unlike the game's interface.
 */
public interface SlotDisplay {
    <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory);

    default List<ItemStack> resolveForStacks(ContextMap context) {
        return resolve(context, ItemStackContentsFactory.INSTANCE).toList();
    }

    default ItemStack resolveForFirstStack(ContextMap context) {
        return resolve(context, ItemStackContentsFactory.INSTANCE).findFirst().orElse(ItemStack.EMPTY);
    }

    final class ItemStackContentsFactory implements DisplayContentsFactory.ForStacks<ItemStack> {
        public static final ItemStackContentsFactory INSTANCE = new ItemStackContentsFactory();

        @Override
        public ItemStack forStack(ItemStack stack) {
            return stack;
        }
    }

    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() {}

        @Override
        public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
            return Stream.empty();
        }

        @Override
        public String toString() {
            return "<empty>";
        }
    }

    final class AnyFuel implements SlotDisplay {
        public static final AnyFuel INSTANCE = new AnyFuel();

        private AnyFuel() {}

        @Override
        public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
            if (!(factory instanceof DisplayContentsFactory.ForStacks<T> stacks)) return Stream.empty();
            FuelValues fuels = context.getOptional(SlotDisplayContext.FUEL_VALUES);
            return fuels == null ? Stream.empty() : fuels.fuelItems().stream().map(stacks::forStack);
        }

        @Override
        public String toString() {
            return "<any fuel>";
        }
    }

    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        public ItemSlotDisplay(Item item) {
            this(item.builtInRegistryHolder());
        }

        @Override
        public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
            return factory instanceof DisplayContentsFactory.ForStacks<T> stacks ? Stream.of(stacks.forStack(item)) : Stream.empty();
        }
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override
        public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
            return factory instanceof DisplayContentsFactory.ForStacks<T> stacks ? Stream.of(stacks.forStack(stack.copy())) : Stream.empty();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemStackSlotDisplay other && ItemStack.matches(stack, other.stack);
        }

        @Override
        public int hashCode() {
            return stack.getItem().hashCode() * 31 + stack.getCount();
        }
    }

    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
        @Override
        public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
            if (!(factory instanceof DisplayContentsFactory.ForStacks<T> stacks)) return Stream.empty();
            // Reads the tag straight from the built-in item registry, while the game looks it up
            // through the registries held in the context.
            return StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false).map(stacks::forStack);
        }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
            return contents.stream().flatMap(display -> display.resolve(context, factory));
        }
    }
}
