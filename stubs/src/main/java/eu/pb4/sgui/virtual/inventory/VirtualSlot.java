// Stand-in for sgui (server-side GUI library): a menu slot showing a GUI element; nothing can be placed in or taken from it.
package eu.pb4.sgui.virtual.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class VirtualSlot extends Slot {
    public VirtualSlot(Container inventory, int index, int x, int y) { super(inventory, index, x, y); }

    @Override public boolean mayPlace(ItemStack stack) { return false; }
    @Override public boolean mayPickup(Player player) { return false; }
    @Override public void set(ItemStack stack) { }
    @Override public void setByPlayer(ItemStack stack, ItemStack previous) { }
    @Override public ItemStack remove(int amount) { return ItemStack.EMPTY; }
    @Override public int getMaxStackSize() { return 0; }
}
