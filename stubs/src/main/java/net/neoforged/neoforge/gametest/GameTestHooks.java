// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.gametest;

/** Game tests are always on in the stand-in: the launcher's /test commands and the JUnit factory run them. */
public final class GameTestHooks {
    private GameTestHooks() {
    }

    public static boolean isGametestEnabled() {
        return true;
    }
}
