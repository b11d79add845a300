// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common;

/** Something a tool can do to a block (strip a log, ...); one instance each, so {@code ==} compares. */
public final class ItemAbility {
    private final String name;

    ItemAbility(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ItemAbility[" + name + "]";
    }
}
