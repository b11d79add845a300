/*
 * Carries a whirl's reaper and target positions, its kind and a travel value. The codec writes the
 * fields in declaration order and reads them back into the constructor in the same order.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.farm.WhirlKind;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A whirl sent from a reaper toward {@code target}, of the given kind and {@code travel}.
 */
public record WhirlPayload(BlockPos reaper, BlockPos target, WhirlKind kind, int travel) implements CustomPacketPayload {
	public static final Type<WhirlPayload> TYPE = new Type<>(Hextale.id("whirl"));
	public static final StreamCodec<RegistryFriendlyByteBuf, WhirlPayload> STREAM_CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, WhirlPayload::reaper,
		BlockPos.STREAM_CODEC, WhirlPayload::target,
		ByteBufCodecs.VAR_INT.map(WhirlKind::byIndex, WhirlKind::ordinal), WhirlPayload::kind,
		ByteBufCodecs.VAR_INT, WhirlPayload::travel,
		WhirlPayload::new);

	@Override
	public Type<WhirlPayload> type() {
		return TYPE;
	}
}
