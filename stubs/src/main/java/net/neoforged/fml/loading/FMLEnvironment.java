// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.fml.loading;

/** Facts about how the game was started. */
public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** True when started as a packaged game (system property {@code neoforge.production}); false when run from the project. */
    public static boolean isProduction() {
        return Boolean.getBoolean("neoforge.production");
    }
}
