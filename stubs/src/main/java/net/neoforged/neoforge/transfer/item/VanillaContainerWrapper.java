// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A container's slots as an item handler. Each change is journaled per slot, so closing the
 * transaction uncommitted puts the slot back; committing the root marks the container changed.
 */
public class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    protected final Container container;
    private final Map<Integer, SlotJournal> journals = new HashMap<>();

    protected VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    public static ResourceHandler<ItemResource> of(Container container) {
        return new VanillaContainerWrapper(container);
    }

    /** The container slot behind handler index {@code index}. */
    protected int slot(int index) {
        return index;
    }

    protected boolean mayInsert(int slot, ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }

    protected boolean mayExtract(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(slot(index)));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(slot(index)).getCount();
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int slot = slot(index);
        ItemStack here = container.getItem(slot);
        if (!here.isEmpty() && !resource.matches(here)) return 0;
        ItemStack probe = resource.toStack(1);
        if (!mayInsert(slot, probe)) return 0;
        int moved = Math.min(amount, container.getMaxStackSize(probe) - here.getCount());
        if (moved <= 0) return 0;
        journal(slot).updateSnapshots(transaction);
        container.setItem(slot, resource.toStack(here.getCount() + moved), true);
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int slot = slot(index);
        ItemStack here = container.getItem(slot);
        if (here.isEmpty() || !resource.matches(here) || !mayExtract(slot, here)) return 0;
        int moved = Math.min(amount, here.getCount());
        journal(slot).updateSnapshots(transaction);
        container.setItem(slot, moved == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - moved), true);
        return moved;
    }

    private SlotJournal journal(int slot) {
        return journals.computeIfAbsent(slot, SlotJournal::new);
    }

    /** Remembers one slot's stack for rollback. */
    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        private final int slot;

        SlotJournal(int slot) {
            this.slot = slot;
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(slot).copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            container.setItem(slot, snapshot, true);
        }

        @Override
        protected void onRootCommit() {
            container.setChanged();
        }
    }
}
