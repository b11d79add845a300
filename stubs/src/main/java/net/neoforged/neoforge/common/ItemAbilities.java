// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common;

/** The tool abilities the host's tools perform. */
public final class ItemAbilities {
    /** An axe stripping a log or wood (see {@code Item#useOn}). */
    public static final ItemAbility AXE_STRIP = new ItemAbility("axe_strip");

    private ItemAbilities() {}
}
