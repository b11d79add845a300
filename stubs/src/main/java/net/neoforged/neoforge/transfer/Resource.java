// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer;

/** A kind of thing that can be stored and moved (an item with its components, say); amounts are kept apart. */
public interface Resource {
    boolean isEmpty();
}
