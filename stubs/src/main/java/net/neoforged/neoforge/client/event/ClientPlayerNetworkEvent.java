// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus as the client joins or leaves a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client has joined: its player and level exist. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }
}
