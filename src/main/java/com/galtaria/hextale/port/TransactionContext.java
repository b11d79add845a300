package com.galtaria.hextale.port;

/** Schedules a change to run on commit. */
public interface TransactionContext {

    /**
     * Transaction runs scheduled changes in order, only when commit is called.
     */
    void onCommit(Runnable change);
}
