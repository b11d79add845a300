package com.galtaria.hextale.port;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Client payload handler registry. Handlers are kept in a shared static map keyed by payload type,
 * so {@link #handle} dispatches to whatever was registered through any instance.
 */
public final class RegisterClientPayloadHandlersEvent {
    /**
     * Static and concurrent: registrations from any instance or thread are visible to handle.
     */
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> HANDLERS =
            new ConcurrentHashMap<>();

    public <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        // A later registration for the same type replaces the earlier one.
        HANDLERS.put(type, handler);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends CustomPacketPayload> void handle(T payload, IPayloadContext context) {
        IPayloadHandler<T> handler = (IPayloadHandler<T>) HANDLERS.get(payload.type());
        // Payloads with no registered handler are ignored.
        if (handler != null) {
            handler.handle(payload, context);
        }
    }
}
