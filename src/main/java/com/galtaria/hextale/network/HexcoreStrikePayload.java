/*
 * Describes one strike from a Hexcore position to a target point, tagged with a small integer
 * kind.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * A strike from the Hexcore at {@link #core} to {@link #target}; {@link #kind} is one of
 * {@link #CALM}, {@link #HARM} or {@link #GROUNDED}.
 */
public record HexcoreStrikePayload(BlockPos core, Vec3 target, int kind) implements CustomPacketPayload {
    /**
     * The kinds are plain ints rather than an enum, and the codec passes any int through
     * unchecked, so a value outside 0 to 2 decodes without error.
     */
    public static final int CALM = 0;
    public static final int HARM = 1;
    public static final int GROUNDED = 2;

    public static final Type<HexcoreStrikePayload> TYPE = new Type<>(Hextale.id("hexcore_strike"));

    /**
     * Written in order core, target, kind, with the target going through the vanilla Vec3 codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HexcoreStrikePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, HexcoreStrikePayload::core,
            Vec3.STREAM_CODEC, HexcoreStrikePayload::target,
            ByteBufCodecs.VAR_INT, HexcoreStrikePayload::kind,
            HexcoreStrikePayload::new);

    @Override
    public Type<HexcoreStrikePayload> type() {
        return TYPE;
    }
}
