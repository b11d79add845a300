// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.protocol;

/** A message to a side whose handler is of type T. */
public interface Packet<T> {
}
