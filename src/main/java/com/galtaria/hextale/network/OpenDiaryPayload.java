/*
 * Tells a client to open the diary of the named owner; the whole payload is one UTF-8 string.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → player: open the diary of {@code owner}. */
public record OpenDiaryPayload(String owner) implements CustomPacketPayload {
    public static final Type<OpenDiaryPayload> TYPE = new Type<>(Hextale.id("open_diary"));
    /**
     * STRING_UTF8 applies the default maximum string length, so an owner name longer than that
     * fails to encode or decode.
     */
    public static final StreamCodec<ByteBuf, OpenDiaryPayload> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(OpenDiaryPayload::new, OpenDiaryPayload::owner);

    @Override
    public Type<OpenDiaryPayload> type() {
        return TYPE;
    }
}
