/*
 * Tells a client to open the Sticker screen and which hand holds the Sticker.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;

/** Server → player: open the Sticker screen. {@code hand} says where the Sticker is held. */
public record OpenStickerPayload(InteractionHand hand) implements CustomPacketPayload {
    public static final Type<OpenStickerPayload> TYPE = new Type<>(Hextale.id("open_sticker"));
    /**
     * The hand travels as one boolean. True decodes to MAIN_HAND and false to OFF_HAND. The
     * encoder tests only for MAIN_HAND, so any other hand is sent as false and arrives as
     * OFF_HAND.
     */
    public static final StreamCodec<ByteBuf, OpenStickerPayload> STREAM_CODEC = ByteBufCodecs.BOOL.map(
            main -> new OpenStickerPayload(main ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND),
            payload -> payload.hand() == InteractionHand.MAIN_HAND);

    @Override
    public Type<OpenStickerPayload> type() {
        return TYPE;
    }
}
