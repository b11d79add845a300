// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.capabilities;

/** Gives the capability of an object for a context (a side), or null. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
