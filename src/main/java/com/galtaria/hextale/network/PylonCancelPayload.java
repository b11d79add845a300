/*
 * Lets a client withdraw its pending pylon link request. The server handler passes the sending
 * player to PylonLinking.giveUp and does nothing else.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.transport.PylonLinking;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: give up the player's pending pylon link request. No payload. */
public record PylonCancelPayload() implements CustomPacketPayload {
    public static final PylonCancelPayload INSTANCE = new PylonCancelPayload();
    public static final Type<PylonCancelPayload> TYPE = new Type<>(Hextale.id("pylon_cancel"));
    /**
     * StreamCodec.unit writes no bytes and always decodes to INSTANCE. Encoding checks that the
     * value equals INSTANCE, which every instance of this empty record does.
     */
    public static final StreamCodec<ByteBuf, PylonCancelPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<PylonCancelPayload> type() {
        return TYPE;
    }

    public static void handle(PylonCancelPayload p, IPayloadContext ctx) {
        // Contexts without a ServerPlayer are ignored. No menu or block position is checked before
        // giving up the request.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        PylonLinking.giveUp(player);
    }
}
