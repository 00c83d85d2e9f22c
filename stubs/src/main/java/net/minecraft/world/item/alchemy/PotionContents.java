// Stand-in for Minecraft: the data component naming which potion a bottle holds.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only the optional potion, while the game's component also carries a custom colour, custom
 * effects and a custom name.
 */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());
    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Potions.CODEC.optionalFieldOf("potion").forGetter(PotionContents::potion)
    ).apply(i, PotionContents::new));

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public boolean is(Holder<Potion> potion) {
        return this.potion.isPresent() && this.potion.get().equals(potion);
    }

}
