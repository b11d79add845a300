// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common;

/** The tool abilities the host's tools perform. */
public final class ItemAbilities {
    /** An axe stripping a log or wood (see {@code AxeItem#useOn}). */
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");

    private ItemAbilities() {}
}
