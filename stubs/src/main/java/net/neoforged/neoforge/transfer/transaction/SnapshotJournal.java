// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Something that can be changed inside transactions. Before its first change in a transaction it
 * takes a snapshot ({@link #updateSnapshots}); closing the transaction uncommitted puts the
 * snapshot back, and committing it calls {@link #onRootCommit()}.
 */
public abstract class SnapshotJournal<T> {
    private final Map<Transaction, T> snapshots = new IdentityHashMap<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    protected void onRootCommit() {
    }

    /** Call before changing anything in the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        if (!snapshots.containsKey(tx)) {
            tx.enlist(this);
            snapshots.put(tx, createSnapshot());
        }
    }

    void closed(Transaction tx, boolean committed) {
        T snapshot = snapshots.remove(tx);
        if (committed) onRootCommit();
        else revertToSnapshot(snapshot);
    }
}
