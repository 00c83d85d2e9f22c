// Stand-in for Minecraft: the blast furnace (smelts ores at double speed) block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(MachineBlockEntities.BLAST_FURNACE, pos, state, RecipeType.BLASTING);
    }

    /** Fuel burns half as long here, as in vanilla. */
    @Override
    protected int getBurnDuration(FuelValues fuelValues, ItemStack fuel) {
        return super.getBurnDuration(fuelValues, fuel) / 2;
    }
}
