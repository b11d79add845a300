// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.api.distmarker;

/** The two sides a game can be started as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
