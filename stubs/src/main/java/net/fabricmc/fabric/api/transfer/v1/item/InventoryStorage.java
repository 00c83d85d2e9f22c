// Stand-in for Fabric API: the transfer view of a vanilla Container, limited to one face's slots for a WorldlyContainer.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.impl.transfer.item.InventoryStorageImpl;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;

import org.jetbrains.annotations.Nullable;

public interface InventoryStorage extends SlottedStorage<ItemVariant> {
    static InventoryStorage of(Container container, @Nullable Direction direction) {
        return InventoryStorageImpl.of(container, direction);
    }
}
