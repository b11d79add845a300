// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads from the server. In process: a client-bound payload goes to the client handler. */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Only a player with a client connected (the client side's own player) receives anything.
        if (player.connection == null || !player.connection.hasChannel(payload)) return;
        NetworkRegistry.deliverToClient(payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliverToClient(more);
    }
}
