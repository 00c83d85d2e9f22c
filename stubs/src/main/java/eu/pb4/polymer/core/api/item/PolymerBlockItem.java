// Stand-in for Polymer: a block item shown to clients as a chosen vanilla item.
package eu.pb4.polymer.core.api.item;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class PolymerBlockItem extends BlockItem implements PolymerItem {
    private final Item polymerItem;

    public PolymerBlockItem(Block block, Item.Properties properties, Item polymerItem) {
        super(block, properties);
        this.polymerItem = polymerItem;
    }

    @Override
    public Item getPolymerItem(ItemStack stack, PacketContext context) {
        return polymerItem;
    }
}
