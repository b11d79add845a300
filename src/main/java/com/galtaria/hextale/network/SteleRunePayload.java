/*
 * Carries a block position and a rune index from client to server, where handle acts only for a
 * server player within 8 blocks of a rune stele. An index outside 0 to 71 clears the stele. An
 * index in range sets that rune only if the player knows it. If the stele has an altar, the rune
 * must also suit the altar's ritual and pass the refusal check against the altar's other steles.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.HextechAltarBlockEntity;
import com.galtaria.hextale.block.RuneSteleBlockEntity;
import com.galtaria.hextale.infusion.Ritual;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import io.netty.buffer.ByteBuf;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks the server to set the rune of the stele the player is using, or to clear it for an index out of range. */
public record SteleRunePayload(BlockPos pos, int rune) implements CustomPacketPayload {
	public static final Type<SteleRunePayload> TYPE = new Type<>(Hextale.id("stele_rune"));
	/**
	 * Writes pos, then rune as a variable-length int, and reads them back in that order into the
	 * constructor.
	 */
	public static final StreamCodec<ByteBuf, SteleRunePayload> STREAM_CODEC = StreamCodec.composite(
		BlockPos.STREAM_CODEC, SteleRunePayload::pos,
		ByteBufCodecs.VAR_INT, SteleRunePayload::rune,
		SteleRunePayload::new);

	@Override
	public Type<SteleRunePayload> type() {
		return TYPE;
	}

	public static void handle(SteleRunePayload payload, IPayloadContext context) {
		if (!(context.player() instanceof ServerPlayer player)) return;
		// 64 is a squared distance, so a player 6 blocks off along one axis (36) passes and one 9
		// blocks off (81) is ignored.
		if (player.distanceToSqr(Vec3.atCenterOf(payload.pos)) > 64.0) return;
		if (!(player.level().getBlockEntity(payload.pos) instanceof RuneSteleBlockEntity stele)) return;

		if (payload.rune < 0 || payload.rune >= 72) {
			stele.choose(null, 1); // clears the stele
			return;
		}
		// An in-range index is looked up directly in ComplexRunes.all().
		ComplexRune rune = ComplexRunes.all().get(payload.rune);
		RuneKnowledge knowledge = Research.of(player);
		if (!knowledge.knows(rune)) return; // only runes the player knows can be set

		HextechAltarBlockEntity altar = Ritual.altarOf(player.level(), payload.pos);
		// With no altar, or a null set from runesFor, any known rune may be set.
		Set<ComplexRune> wanted = altar == null ? null : Ritual.runesFor(altar.center(), false);
		if (wanted != null && !wanted.contains(rune)) return;

		// The runes on the altar's other steles may rule this one out.
		if (altar != null && wanted != null && rune != stele.rune()) {
			Component refusal = Ritual.steleRefusal(altar.center(),
				Ritual.onOtherSteles(player.level(), altar, payload.pos), rune);
			if (refusal != null) {
				player.sendOverlayMessage(refusal);
				return;
			}
		}

		stele.choose(rune, knowledge.stars(rune));
		player.level().playSound(null, payload.pos, ModSounds.STELE_SET.get(), SoundSource.BLOCKS, 0.9f, 1.0f);
	}
}
