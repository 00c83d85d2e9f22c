// Stand-in for factorytools: ready-made item display elements for block models.
package eu.pb4.factorytools.api.virtualentity;

import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemDisplayElementUtil {
    private ItemDisplayElementUtil() {}

    public static ItemDisplayElement createSimple() {
        return createSimple(ItemStack.EMPTY);
    }

    public static ItemDisplayElement createSimple(Item item) {
        return createSimple(new ItemStack(item));
    }

    /** A block-sized, non-interpolating item display showing the stack. */
    public static ItemDisplayElement createSimple(ItemStack stack) {
        ItemDisplayElement element = new ItemDisplayElement(stack);
        element.setDisplaySize(2, 2);
        element.setViewRange(0.8f);
        element.setTeleportDuration(1);
        element.setInterpolationDuration(1);
        return element;
    }
}
