/*
 * Carries a spire position and up to eight target points in one packet, written as the position
 * followed by the target list.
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
import net.minecraft.world.phys.Vec3;

/**
 * Arcs from the spire at {@link #spire} to each of its {@link #targets}, at most eight of them.
 */
public record ArcPayload(BlockPos spire, List<Vec3> targets) implements CustomPacketPayload {
    public static final Type<ArcPayload> TYPE = new Type<>(Hextale.id("arc"));

    /**
     * Fields are written and read in the listed order, spire then targets; list(8) makes a target
     * list longer than eight fail to encode or decode, so a sender must trim it first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ArcPayload::spire,
            PylonFlight.VEC.apply(ByteBufCodecs.list(8)), ArcPayload::targets,
            ArcPayload::new);

    @Override
    public Type<ArcPayload> type() {
        return TYPE;
    }
}
