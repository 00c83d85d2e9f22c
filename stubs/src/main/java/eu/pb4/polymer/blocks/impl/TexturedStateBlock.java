// Stand-in for Polymer: the client-side block whose states make up one BlockModelType's pool (in place of note blocks, leaves, ...).
package eu.pb4.polymer.blocks.impl;

import eu.pb4.polymer.blocks.api.BlockModelType;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class TexturedStateBlock extends Block {
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, maxPool() - 1);

    private final BlockModelType type;

    public TexturedStateBlock(BlockModelType type) {
        super(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK,
                Identifier.fromNamespaceAndPath("polymer", "textured/" + type.name().toLowerCase(Locale.ROOT)))));
        this.type = type;
    }

    private static int maxPool() {
        int max = 2;
        for (BlockModelType type : BlockModelType.values()) max = Math.max(max, type.poolSize);
        return max;
    }

    public BlockState variant(int index) {
        return defaultBlockState().setValue(VARIANT, index);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VARIANT);
    }
}
