// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

/** Someone who opens a container; living entities are. */
public interface ContainerUser {
}
