// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Indexed storage of resources. Inserting and extracting happen inside a transaction, so a change
 * lasts only if the transaction is committed.
 */
public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    /** Puts up to {@code amount} into the slot; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Takes up to {@code amount} out of the slot; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Puts up to {@code amount} in, slot by slot. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        int moved = 0;
        for (int i = 0; i < size() && moved < amount; i++) moved += insert(i, resource, amount - moved, transaction);
        return moved;
    }

    /** Takes up to {@code amount} out, slot by slot. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        int moved = 0;
        for (int i = 0; i < size() && moved < amount; i++) moved += extract(i, resource, amount - moved, transaction);
        return moved;
    }
}
