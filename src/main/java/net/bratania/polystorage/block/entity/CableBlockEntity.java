/*
 * Defines the block entity for a cable that joins a storage network and holds nothing but a set of
 * severed faces. Every NetworkNode method delegates to one SeveredFaces instance, which is also
 * written and read with the block entity's saved data.
 */
package net.bratania.polystorage.block.entity;

import net.bratania.polystorage.storage.NetworkNode;
import net.bratania.polystorage.storage.SeveredFaces;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The passive cable: a network node with severable faces and nothing else.
 */
public class CableBlockEntity extends BlockEntity implements NetworkNode {

    /**
     * The cable's only state. It is saved after the base block entity data and loaded the same
     * way, so severed faces survive a reload.
     */
    private final SeveredFaces severed = new SeveredFaces();

    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CABLE, pos, state);
    }

    @Override
    public boolean isSevered(Direction face) {
        return severed.isSevered(face);
    }

    @Override
    public void setSevered(Direction face, boolean value) {
        severed.set(face, value);
    }

    @Override
    public boolean hasSeveredFaces() {
        return severed.any();
    }

    @Override
    public void clearSeveredFaces() {
        severed.clear();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        severed.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        severed.load(input);
    }
}
