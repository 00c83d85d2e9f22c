// Stand-in for Minecraft: a recipe that matches an input in a level and assembles a result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeType<? extends Recipe<T>> getType();

    default List<RecipeDisplay> display() {
        return List.of();
    }

    default boolean showNotification() {
        return true;
    }

    default String group() {
        return "";
    }
}
