// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

/** Posted on the game bus as the client joins or leaves a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;
    private final ClientPacketListener connection;

    protected ClientPlayerNetworkEvent(LocalPlayer player, ClientPacketListener connection) {
        this.player = player;
        this.connection = connection;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** The client has joined: its player and level exist. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player, ClientPacketListener connection) {
            super(player, connection);
        }
    }
}
