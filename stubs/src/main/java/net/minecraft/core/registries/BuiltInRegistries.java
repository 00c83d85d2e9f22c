// Stand-in for Minecraft: the game's built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}
}
