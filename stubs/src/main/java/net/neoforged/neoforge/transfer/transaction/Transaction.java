// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;
import org.jspecify.annotations.Nullable;

/**
 * A group of changes that is kept by {@link #commit()} and undone when the transaction is closed
 * without one. Transactions nest: a committed inner one hands its changes to its parent, which can
 * still undo them. Only the innermost open transaction may be used, committed or closed.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static @Nullable Transaction innermost;

    private final @Nullable Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean open = true;

    private Transaction(@Nullable Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    /** Opens the outermost transaction; fails while another is open. */
    public static Transaction openRoot() {
        if (innermost != null) throw new IllegalStateException("A transaction is already open");
        return innermost = new Transaction(null);
    }

    /** Opens a transaction inside {@code parent}, or a root one without a parent. */
    public static Transaction open(@Nullable TransactionContext parent) {
        if (parent == null) return openRoot();
        Transaction outer = (Transaction) parent;
        outer.checkInnermost();
        return innermost = new Transaction(outer);
    }

    @Override
    public int depth() {
        return depth;
    }

    @Nullable Transaction parent() {
        return parent;
    }

    void enlist(SnapshotJournal<?> journal) {
        checkInnermost();
        journals.add(journal);
    }

    private void checkInnermost() {
        if (!open || innermost != this) throw new IllegalStateException("Not the innermost open transaction");
    }

    /** Keeps the changes made inside (in the parent, if nested) and closes the transaction. */
    public void commit() {
        finish(true);
    }

    /** Undoes every change made inside, unless committed already. */
    @Override
    public void close() {
        if (open) finish(false);
    }

    private void finish(boolean committed) {
        checkInnermost();
        open = false;
        innermost = parent;
        if (committed) {
            for (SnapshotJournal<?> journal : journals) journal.closed(this, true);
        } else {
            for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).closed(this, false);
        }
    }
}
