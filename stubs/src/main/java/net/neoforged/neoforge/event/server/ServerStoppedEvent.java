// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Posted when the server has stopped. */
public class ServerStoppedEvent extends Event {
}
