// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.protocol.game;

/** The client's handler of game packets. */
public interface ClientGamePacketListener {
}
