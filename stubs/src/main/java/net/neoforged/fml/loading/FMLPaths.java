// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Folders of the running game. */
public enum FMLPaths {
    /** The working folder the game was started in. */
    GAMEDIR;

    public Path get() {
        return Path.of("").toAbsolutePath();
    }
}
