package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → player: {@code from} present = a pending link request waiting at that pylon; absent = the
 * pending request ended.
 */
public record PylonLinkPayload(Optional<BlockPos> from) implements CustomPacketPayload {
    public static final Type<PylonLinkPayload> TYPE = new Type<>(Hextale.id("pylon_link"));
    /**
     * Encoded as a presence flag followed by the position when present. Optional.empty() signals
     * that the pending request has ended.
     */
    public static final StreamCodec<ByteBuf, PylonLinkPayload> STREAM_CODEC =
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC).map(PylonLinkPayload::new, PylonLinkPayload::from);

    @Override
    public Type<PylonLinkPayload> type() {
        return TYPE;
    }
}
