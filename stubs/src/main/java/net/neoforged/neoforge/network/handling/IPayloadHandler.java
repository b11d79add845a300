// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.network.handling;

/** Handles one received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
