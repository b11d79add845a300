// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads and their handlers. Payloads pass in process: a server-to-client payload
 * goes straight to the client handler (registered by the client side, if one runs), a
 * client-to-server one to the server handler with its sender.
 */
public final class NetworkRegistry {
    public enum Flow { TO_SERVER, TO_CLIENT }

    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, Flow flow) {}

    private static final Map<Identifier, Entry> PAYLOADS = new HashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();
    /** The client side's local player, given to client handlers (set by the client side). */
    public static Supplier<Player> clientPlayer = () -> null;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Flow flow) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry(codec, handler, flow)) != null) {
            throw new IllegalStateException("Duplicate payload " + type.id());
        }
    }

    /** Called by the client side for each server-to-client payload it handles. */
    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        CLIENT_HANDLERS.put(type.id(), handler);
    }

    /** Hands a server-to-client payload to the client handler; nothing happens without a client side. */
    @SuppressWarnings("unchecked")
    public static void deliverToClient(CustomPacketPayload payload) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) CLIENT_HANDLERS.get(payload.type().id());
        if (handler != null) handler.handle(payload, () -> clientPlayer.get());
    }

    /** Hands a client-to-server payload to its server handler, with its sender. */
    @SuppressWarnings("unchecked")
    public static void deliverToServer(CustomPacketPayload payload, ServerPlayer sender) {
        Entry entry = PAYLOADS.get(payload.type().id());
        if (entry == null || entry.flow() != Flow.TO_SERVER) throw new IllegalStateException("Not a server-bound payload: " + payload.type().id());
        IPayloadContext context = () -> sender;
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(payload, context);
    }
}
