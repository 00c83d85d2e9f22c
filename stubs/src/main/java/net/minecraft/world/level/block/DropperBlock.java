// Stand-in for Minecraft: the dropper block, a dispenser variant.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DropperBlock extends DispenserBlock {
    public DropperBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
