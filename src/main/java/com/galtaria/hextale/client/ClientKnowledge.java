package com.galtaria.hextale.client;

import com.galtaria.hextale.knowledge.RuneKnowledge;

/** The client's view of what its player has learned — set from
 *  {@link com.galtaria.hextale.network.KnowledgeSyncPayload}. */
public final class ClientKnowledge {

    /**
     * Starts empty, so reads before the first sync see no knowledge rather than null.
     */
    private static RuneKnowledge current = new RuneKnowledge();
    private static int version;

    private ClientKnowledge() {}

    public static RuneKnowledge get() {
        return current;
    }

    /** Bumps whenever knowledge is replaced — lets client caches tell when to rebuild. */
    public static int version() {
        return version;
    }

    static void set(RuneKnowledge knowledge) {
        current = knowledge;
        // Bumps on every call, even when the same knowledge arrives again, and clear() bumps it
        // too.
        version++;
    }

    /** Resets to an empty knowledge set. */
    static void clear() {
        set(new RuneKnowledge());
    }
}
