// Stand-in for Minecraft: an item type, with its default components and use hooks.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final Map<DataComponentType<?>, Object> components;
    private final String descriptionId;
    private final Item craftingRemainder;

    public Item(Properties properties) {
        if (properties.id == null) throw new IllegalStateException("Item id not set");
        this.components = new IdentityHashMap<>(properties.components);
        this.descriptionId = properties.id.identifier().toLanguageKey(properties.blockDescriptionPrefix ? "block" : "item");
        this.craftingRemainder = properties.craftingRemainder;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    /** The item's default value for {@code type}, or null. */
    @SuppressWarnings("unchecked")
    <T> T defaultComponent(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** What stays behind when this item is used up in crafting or as fuel (a bucket for a lava bucket), or null. */
    public ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        Component itemName = stack.get(DataComponents.ITEM_NAME);
        return itemName != null ? itemName : Component.translatable(descriptionId);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Always PASS here; the game's default use starts consuming stacks that have a consumable
        // component and swaps equippable ones into their slot.
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};

        static TooltipContext of(Level level) {
            // The level is ignored here, whereas the game's context carries the level's registries
            // and other data.
            return new TooltipContext() {};
        }
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();
        private ResourceKey<Item> id;
        private Item craftingRemainder;
        private boolean blockDescriptionPrefix;

        public Properties() {
            // Only the stack size of 64 is a default here; the game's base properties also set
            // rarity, lore, enchantments, repair cost and more.
            components.put(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties craftRemainder(Item remainder) {
            this.craftingRemainder = remainder;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
