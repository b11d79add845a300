/*
 * Tells a client to open the stele at a block position; the position is the whole payload.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → player: open the stele at {@code pos}. */
public record OpenStelePayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<OpenStelePayload> TYPE = new Type<>(Hextale.id("open_stele"));
    /**
     * The position is packed into a single long by BlockPos.STREAM_CODEC, and decoding unpacks it
     * into a new payload.
     */
    public static final StreamCodec<ByteBuf, OpenStelePayload> STREAM_CODEC =
            BlockPos.STREAM_CODEC.map(OpenStelePayload::new, OpenStelePayload::pos);

    @Override
    public Type<OpenStelePayload> type() {
        return TYPE;
    }
}
