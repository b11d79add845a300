/*
 * Adapts a NeoForge stack-based item handler to an amount-based API over ItemResource. Each insert
 * or extract first simulates on the handler to learn the exact amount. It then performs the real
 * operation with that amount, either at once or, when a transaction is given, as a callback run at
 * commit. Amounts returned under a transaction come from the simulation at call time, so they
 * reflect the slot's contents before any pending changes.
 */
package com.galtaria.hextale.port;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Resource-based view over a stack-based {@link IItemHandler}. Changes are applied immediately, or
 * deferred to the transaction's commit when one is given; {@link #items()} exposes the raw handler.
 */
public final class ResourceHandler<T> {

    private final IItemHandler items;

    private ResourceHandler(IItemHandler items) {
        this.items = items;
    }

    public static ResourceHandler<ItemResource> of(IItemHandler items) {
        return new ResourceHandler<>(items);
    }

    public static @Nullable ResourceHandler<ItemResource> ofBlock(
            Level level, BlockPos pos, @Nullable Direction side) {
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        // Null when the block exposes no item capability on that side; callers must check.
        return items == null ? null : new ResourceHandler<>(items);
    }

    /** The underlying handler. */
    public IItemHandler items() {
        return this.items;
    }

    public int size() {
        return this.items.getSlots();
    }

    public ItemResource getResource(int index) {
        // The resource has no count; read the quantity with getAmountAsInt.
        return ItemResource.of(this.items.getStackInSlot(index));
    }

    public int getAmountAsInt(int index) {
        return this.items.getStackInSlot(index).getCount();
    }

    public long getAmountAsLong(int index) {
        // Widened from an int stack count.
        return getAmountAsInt(index);
    }

    public int getCapacityAsInt(int index, ItemResource resource) {
        // With an empty resource only the slot limit applies. Otherwise the smaller of the two
        // applies; for example, a slot limit of 64 and an item that stacks to 16 gives 16.
        if (resource.isEmpty()) return this.items.getSlotLimit(index);
        return Math.min(this.items.getSlotLimit(index), resource.toStack().getMaxStackSize());
    }

    public boolean isValid(int index, ItemResource resource) {
        return this.items.isItemValid(index, resource.toStack());
    }

    public int insert(
            int index, ItemResource resource, int amount, @Nullable TransactionContext transaction) {
        // Empty resources and non-positive amounts insert nothing and leave the handler untouched.
        if (resource.isEmpty() || amount <= 0) return 0;
        // Simulated first; for example, offering 40 into a slot holding 50 of a 64-stack leaves
        // 26, so 14 are inserted.
        ItemStack leftover = this.items.insertItem(index, resource.toStack(amount), true);
        int inserted = amount - leftover.getCount();
        if (inserted > 0) {
            // Re-inserts exactly the simulated amount; with a transaction this only runs on
            // commit.
            change(transaction, () -> this.items.insertItem(index, resource.toStack(inserted), false));
        }
        return inserted;
    }

    public int insert(ItemResource resource, int amount, @Nullable TransactionContext transaction) {
        int inserted = 0;
        // Fills slots in index order, offering each only the remainder still needed.
        for (int i = 0; i < size() && inserted < amount; i++) {
            inserted += insert(i, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    public int extract(
            int index, ItemResource resource, int amount, @Nullable TransactionContext transaction) {
        // The match check is needed because extractItem would take whatever the slot holds,
        // whatever the requested resource.
        if (resource.isEmpty() || amount <= 0 || !resource.matches(this.items.getStackInSlot(index))) {
            return 0;
        }
        int extracted = this.items.extractItem(index, amount, true).getCount();
        if (extracted > 0) {
            change(transaction, () -> this.items.extractItem(index, extracted, false));
        }
        return extracted;
    }

    public int extract(ItemResource resource, int amount, @Nullable TransactionContext transaction) {
        int extracted = 0;
        for (int i = 0; i < size() && extracted < amount; i++) {
            // Drains slots in index order; for example, asking for 10 from slots holding 4 and 8
            // takes 4, then 6.
            extracted += extract(i, resource, amount - extracted, transaction);
        }
        return extracted;
    }

    private static void change(@Nullable TransactionContext transaction, Runnable change) {
        // A null transaction applies the change at once; otherwise it waits for commit, and
        // Transaction.close() discards it if commit hasn't run.
        if (transaction == null) {
            change.run();
        } else {
            transaction.onCommit(change);
        }
    }
}
