/*
 * Tells a client to show a saw effect between two block positions, with an integer travel value.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: a saw effect between {@code mill} and {@code foot}, with its {@code travel}. */
public record SawPayload(BlockPos mill, BlockPos foot, int travel) implements CustomPacketPayload {
    public static final Type<SawPayload> TYPE = new Type<>(Hextale.id("saw"));
    /**
     * Fields are written as mill, foot, then travel, and read back in that order into the
     * canonical constructor. VAR_INT keeps a travel value from 0 to 127 to a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SawPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SawPayload::mill,
            BlockPos.STREAM_CODEC, SawPayload::foot,
            ByteBufCodecs.VAR_INT, SawPayload::travel,
            SawPayload::new);

    @Override
    public Type<SawPayload> type() {
        return TYPE;
    }
}
