// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.syncher;

/** The kind of value an entity data slot holds. */
public interface EntityDataSerializer<T> {
}
