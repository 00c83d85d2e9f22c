// Stand-in for Minecraft: brings up the built-in registries before anything else runs.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only forces these classes to load; the game also freezes the built-in registries.
        DataComponents.CUSTOM_DATA.hashCode();
        Blocks.AIR.hashCode();
        Items.AIR.hashCode();
        net.minecraft.world.level.block.entity.BlockEntityType.CHEST.hashCode();
        net.minecraft.world.level.block.entity.MachineBlockEntities.FURNACE.hashCode();
        CreativeModeTabs.FUNCTIONAL_BLOCKS.hashCode();
        Items.bindTags();
    }
}
