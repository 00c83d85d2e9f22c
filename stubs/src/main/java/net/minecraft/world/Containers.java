// Stand-in for Minecraft: spills stacks into the world as dropped item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Spills stacks as item entities in random portions around a block. Unlike the game, the new
 * entities get no starting motion, since only their position and stack are set.
 */
public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        dropContents(level, pos.getX(), pos.getY(), pos.getZ(), container);
    }

    public static void dropContents(Level level, Entity entity, Container container) {
        dropContents(level, entity.getX(), entity.getY(), entity.getZ(), container);
    }

    private static void dropContents(Level level, double x, double y, double z, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) dropItemStack(level, x, y, z, container.getItem(i));
    }

    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        items.forEach(stack -> dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack));
    }

    /** Spills {@code stack} (emptying it) as item entities of 10-30 items around the block corner at x/y/z, as the game does. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource random = level.random;
        double width = 0.25;
        double spread = 1.0 - width;
        double half = width / 2.0;
        double dx = Math.floor(x) + random.nextDouble() * spread + half;
        double dy = Math.floor(y) + random.nextDouble() * spread;
        double dz = Math.floor(z) + random.nextDouble() * spread + half;
        while (!stack.isEmpty()) {
            ItemEntity item = new ItemEntity(level, dx, dy, dz, stack.split(random.nextInt(21) + 10));
            level.addFreshEntity(item);
        }
    }
}
