// Stand-in for Fabric API: the item storage lookup; any Container block entity is found through its face's slots.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;

public final class ItemStorage {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), (Class) Storage.class, Direction.class);

    static {
        SIDED.registerFallback((level, pos, state, blockEntity, direction) ->
                blockEntity instanceof Container container ? InventoryStorage.of(container, direction) : null);
    }

    private ItemStorage() {}
}
