// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;
import org.jspecify.annotations.Nullable;

/**
 * A group of changes that is kept by {@link #commit()} and undone when the transaction is closed
 * without one. One transaction is open at a time; a closed one may not be used again.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static @Nullable Transaction current;

    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean open = true;

    private Transaction() {
    }

    /** Opens a transaction; fails while another is open. */
    public static Transaction openRoot() {
        if (current != null) throw new IllegalStateException("A transaction is already open");
        return current = new Transaction();
    }

    void enlist(SnapshotJournal<?> journal) {
        checkOpen();
        journals.add(journal);
    }

    private void checkOpen() {
        if (!open) throw new IllegalStateException("The transaction is closed");
    }

    /** Keeps the changes made inside and closes the transaction. */
    public void commit() {
        finish(true);
    }

    /** Undoes every change made inside, unless committed already. */
    @Override
    public void close() {
        if (open) finish(false);
    }

    private void finish(boolean committed) {
        checkOpen();
        open = false;
        current = null;
        if (committed) {
            for (SnapshotJournal<?> journal : journals) journal.closed(this, true);
        } else {
            for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).closed(this, false);
        }
    }
}
