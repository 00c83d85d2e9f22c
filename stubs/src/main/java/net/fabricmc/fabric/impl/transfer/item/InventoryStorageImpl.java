// Stand-in for Fabric API: container slots wrapped as transactional storages (snapshot on first touch, restore on abort, setChanged on commit).
package net.fabricmc.fabric.impl.transfer.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.transfer.v1.item.InventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SnapshotParticipant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class InventoryStorageImpl {
    private static final Map<Container, Backing> BACKINGS = new WeakHashMap<>();

    private InventoryStorageImpl() {}

    public static synchronized InventoryStorage of(Container container, @Nullable Direction direction) {
        Backing backing = BACKINGS.computeIfAbsent(container, Backing::new);
        return new Sided(backing, container instanceof WorldlyContainer worldly && direction != null ? worldly : null, direction);
    }

    /** Shared per container: one snapshotting wrapper per slot, and the setChanged participant. */
    private static final class Backing extends SnapshotParticipant<Boolean> {
        final Container container;
        final List<Slot> slots = new ArrayList<>();

        Backing(Container container) {
            this.container = container;
        }

        Slot slot(int index) {
            while (slots.size() <= index) slots.add(new Slot(this, slots.size()));
            return slots.get(index);
        }

        @Override
        protected Boolean createSnapshot() {
            return Boolean.TRUE;
        }

        @Override
        protected void readSnapshot(Boolean snapshot) {}

        @Override
        protected void onFinalCommit() {
            container.setChanged();
        }
    }

    /**
     * This stub leaves in the slot whatever stack the last write put there. On final commit,
     * Fabric API instead copies the new count and data back into the stack that was there before
     * when the item is unchanged, so the slot keeps its old stack object.
     */
    private static final class Slot extends SnapshotParticipant<ItemStack> {
        final Backing backing;
        final int index;

        Slot(Backing backing, int index) {
            this.backing = backing;
            this.index = index;
        }

        ItemStack stack() {
            return backing.container.getItem(index);
        }

        int capacity(ItemStack of) {
            return of.isEmpty() ? backing.container.getMaxStackSize() : backing.container.getMaxStackSize(of);
        }

        long insert(ItemVariant resource, long maxAmount, TransactionContext tx) {
            if (resource.isBlank() || maxAmount <= 0) return 0;
            ItemStack current = stack();
            if (!current.isEmpty() && !resource.matches(current)) return 0;
            ItemStack one = resource.toStack(1);
            if (!backing.container.canPlaceItem(index, one)) return 0;
            int room = capacity(current.isEmpty() ? one : current) - current.getCount();
            int inserted = (int) Math.min(maxAmount, room);
            if (inserted <= 0) return 0;
            touch(tx);
            backing.container.setItem(index, current.isEmpty() ? resource.toStack(inserted) : current.copyWithCount(current.getCount() + inserted));
            return inserted;
        }

        long extract(ItemVariant resource, long maxAmount, TransactionContext tx) {
            if (resource.isBlank() || maxAmount <= 0) return 0;
            ItemStack current = stack();
            if (current.isEmpty() || !resource.matches(current)) return 0;
            int extracted = (int) Math.min(maxAmount, current.getCount());
            touch(tx);
            int left = current.getCount() - extracted;
            backing.container.setItem(index, left == 0 ? ItemStack.EMPTY : current.copyWithCount(left));
            return extracted;
        }

        private void touch(TransactionContext tx) {
            updateSnapshots(tx);
            backing.updateSnapshots(tx);
        }

        @Override
        protected ItemStack createSnapshot() {
            return stack().copy();
        }

        @Override
        protected void readSnapshot(ItemStack snapshot) {
            backing.container.setItem(index, snapshot);
        }
    }

    /** One face's view: which slots it reaches and which face checks apply. */
    private record Sided(Backing backing, @Nullable WorldlyContainer worldly, @Nullable Direction direction) implements InventoryStorage {
        int[] slotIndexes() {
            if (worldly != null) return worldly.getSlotsForFace(direction);
            int[] all = new int[backing.container.getContainerSize()];
            for (int i = 0; i < all.length; i++) all[i] = i;
            return all;
        }

        @Override
        public int getSlotCount() {
            return slotIndexes().length;
        }

        @Override
        public SingleSlotStorage<ItemVariant> getSlot(int slot) {
            return new SlotView(this, backing.slot(slotIndexes()[slot]));
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            long inserted = 0;
            List<SingleSlotStorage<ItemVariant>> slots = getSlots();
            // Top up stacks of the same item first, then fill empty slots.
            for (SingleSlotStorage<ItemVariant> slot : slots) {
                if (inserted >= maxAmount) break;
                if (!slot.isResourceBlank() && slot.getResource().equals(resource)) inserted += slot.insert(resource, maxAmount - inserted, transaction);
            }
            for (SingleSlotStorage<ItemVariant> slot : slots) {
                if (inserted >= maxAmount) break;
                if (slot.isResourceBlank()) inserted += slot.insert(resource, maxAmount - inserted, transaction);
            }
            return inserted;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            long extracted = 0;
            for (SingleSlotStorage<ItemVariant> slot : getSlots()) {
                if (extracted >= maxAmount) break;
                extracted += slot.extract(resource, maxAmount - extracted, transaction);
            }
            return extracted;
        }

        @Override
        public Iterator<StorageView<ItemVariant>> iterator() {
            return new ArrayList<StorageView<ItemVariant>>(getSlots()).iterator();
        }
    }

    private record SlotView(Sided side, Slot slot) implements SingleSlotStorage<ItemVariant> {
        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            if (side.worldly() != null && !side.worldly().canPlaceItemThroughFace(slot.index, resource.toStack(1), side.direction())) return 0;
            return slot.insert(resource, maxAmount, transaction);
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            if (side.worldly() != null && !side.worldly().canTakeItemThroughFace(slot.index, slot.stack(), side.direction())) return 0;
            return slot.extract(resource, maxAmount, transaction);
        }

        @Override
        public boolean isResourceBlank() {
            return slot.stack().isEmpty();
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(slot.stack());
        }

        @Override
        public long getAmount() {
            return slot.stack().getCount();
        }

    }
}
