// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.entity;

/** The client side of a player-like entity. */
public interface ClientAvatarEntity {
}
