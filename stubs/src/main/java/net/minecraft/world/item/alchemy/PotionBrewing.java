// Stand-in for Minecraft: the brewing stand's mixes (potion + ingredient -> potion).
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(), List.of());

    private final List<Ingredient> containers;
    private final List<Mix<Potion>> potionMixes;

    PotionBrewing(List<Ingredient> containers, List<Mix<Potion>> potionMixes) {
        this.containers = containers;
        this.potionMixes = potionMixes;
    }

    public boolean isIngredient(ItemStack stack) {
        // Unlike the game, which also accepts the ingredients of container mixes such as gunpowder
        // and dragon's breath, this stub has no container mixes, so only potion-mix ingredients
        // count.
        return isPotionIngredient(stack);
    }

    private boolean isContainer(ItemStack stack) {
        for (Ingredient container : containers) if (container.test(stack)) return true;
        return false;
    }

    public boolean isPotionIngredient(ItemStack stack) {
        for (Mix<Potion> mix : potionMixes) if (mix.ingredient().test(stack)) return true;
        return false;
    }

    public boolean hasMix(ItemStack source, ItemStack ingredient) {
        return isContainer(source) && hasPotionMix(source, ingredient);
    }

    public boolean hasPotionMix(ItemStack source, ItemStack ingredient) {
        Optional<Holder<Potion>> potion = source.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return false;
        for (Mix<Potion> mix : potionMixes) {
            if (mix.from().equals(potion.get()) && mix.ingredient().test(ingredient)) return true;
        }
        return false;
    }

    /** The brewed bottle, or the source unchanged when nothing mixes. */
    public ItemStack mix(ItemStack ingredient, ItemStack source) {
        if (source.isEmpty()) return source;
        Optional<Holder<Potion>> potion = source.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return source;
        for (Mix<Potion> mix : potionMixes) {
            if (mix.from().equals(potion.get()) && mix.ingredient().test(ingredient)) {
                return PotionContents.createItemStack(source.getItem(), mix.to());
            }
        }
        return source;
    }

    public static PotionBrewing bootstrap() {
        Builder builder = new Builder();
        addVanillaMixes(builder);
        return builder.build();
    }

    public static void addVanillaMixes(Builder builder) {
        // The game registers the splash and lingering bottles as containers too, along with many
        // more mixes and container mixes; here only the plain potion bottle, water plus nether
        // wart to awkward, and the blaze powder start mix exist.
        builder.addContainer(Items.POTION);
        builder.addMix(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD);
        builder.addStartMix(Items.BLAZE_POWDER, Potions.STRENGTH);
    }

    public static class Builder {
        private final List<Ingredient> containers = new ArrayList<>();
        private final List<Mix<Potion>> potionMixes = new ArrayList<>();

        public void addContainer(Item item) {
            containers.add(Ingredient.of(item));
        }

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            potionMixes.add(new Mix<>(from, Ingredient.of(ingredient), to));
        }

        /** A base ingredient: water makes mundane, awkward makes the potion. */
        public void addStartMix(Item ingredient, Holder<Potion> potion) {
            addMix(Potions.WATER, ingredient, Potions.MUNDANE);
            addMix(Potions.AWKWARD, ingredient, potion);
        }

        public PotionBrewing build() {
            return new PotionBrewing(List.copyOf(containers), List.copyOf(potionMixes));
        }
    }

    record Mix<T>(Holder<T> from, Ingredient ingredient, Holder<T> to) {
    }
}
