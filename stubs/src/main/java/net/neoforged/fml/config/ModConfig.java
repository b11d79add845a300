// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.fml.config;

/** Config kinds. */
public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        /** Held by the server and sent to every client. */
        SYNCED
    }
}
