/*
 * Sends a client the flights for one pylon, encoded as the pylon's position followed by a bounded
 * list of PylonFlight values.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.transport.PylonFlight;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → player: a pylon's {@link PylonFlight}s, at most 16 on the wire. */
public record PylonFlightsPayload(BlockPos pylon, List<PylonFlight> flights) implements CustomPacketPayload {
    public static final Type<PylonFlightsPayload> TYPE = new Type<>(Hextale.id("pylon_flights"));
    /**
     * ByteBufCodecs.list(16) rejects a count above 16 when encoding and when decoding, so a pylon
     * with 17 flights fails to send. The composite needs a RegistryFriendlyByteBuf, matching the
     * declared codec type.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PylonFlightsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PylonFlightsPayload::pylon,
            PylonFlight.STREAM_CODEC.apply(ByteBufCodecs.list(16)), PylonFlightsPayload::flights,
            PylonFlightsPayload::new);

    @Override
    public Type<PylonFlightsPayload> type() {
        return TYPE;
    }
}
