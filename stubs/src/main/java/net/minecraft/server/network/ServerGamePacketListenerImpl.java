// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A server player's connection. No client is connected here: packets sent on it go nowhere, and
 * no payload channel has been negotiated.
 */
public class ServerGamePacketListenerImpl {
    public void send(Packet<?> packet) {
    }

    /** Whether the client agreed to receive this payload; there is no client. */
    public boolean hasChannel(CustomPacketPayload payload) {
        return false;
    }
}
