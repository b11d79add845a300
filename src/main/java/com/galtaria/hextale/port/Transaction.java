package com.galtaria.hextale.port;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects changes scheduled via TransactionContext until commit() runs them; close() discards
 * any that were not committed.
 */
public final class Transaction implements TransactionContext, AutoCloseable {

    private final List<Runnable> changes = new ArrayList<>();

    private Transaction() {
    }

    public static Transaction openRoot() {
        return new Transaction();
    }

    @Override
    public void onCommit(Runnable change) {
        this.changes.add(change);
    }

    public void commit() {
        // Snapshot and clear first, so changes scheduled while running wait for the next commit.
        List<Runnable> run = List.copyOf(this.changes);
        this.changes.clear();
        run.forEach(Runnable::run);
    }

    @Override
    public void close() {
        // Drops uncommitted changes; after commit the list is already empty.
        this.changes.clear();
    }
}
