// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.model.standalone;

/** A standalone model before baking. */
@FunctionalInterface
public interface UnbakedStandaloneModel<T> {
    T bake();
}
