// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each client tick. */
public abstract class ClientTickEvent extends Event {
    /** Before the client's tick. */
    public static class Pre extends ClientTickEvent {
    }

    /** After the client's tick. */
    public static class Post extends ClientTickEvent {
    }
}
