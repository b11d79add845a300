/*
 * Carries a condenser position, the point essence is drawn from, and its point value, written in
 * that order.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.transport.PylonFlight;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Essence drawn from {@link #from} into the condenser at {@link #condenser}, worth {@link #points}.
 */
public record CondensePayload(BlockPos condenser, Vec3 from, int points) implements CustomPacketPayload {
    public static final Type<CondensePayload> TYPE = new Type<>(Hextale.id("condense"));

    /**
     * The three fields are encoded and decoded in the listed order, so reordering these pairs
     * changes the wire layout both sides must share; points is a variable-length int, shortest for
     * small values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CondensePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CondensePayload::condenser,
            PylonFlight.VEC, CondensePayload::from,
            ByteBufCodecs.VAR_INT, CondensePayload::points,
            CondensePayload::new);

    @Override
    public Type<CondensePayload> type() {
        return TYPE;
    }
}
