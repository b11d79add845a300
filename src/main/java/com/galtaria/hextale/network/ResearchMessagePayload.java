/*
 * Sends a client a chat component for research feedback together with one of four display tones.
 * The component codec is why this payload uses a RegistryFriendlyByteBuf.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → player: a research message and the tone it is shown in. */
public record ResearchMessagePayload(Component text, Tone tone) implements CustomPacketPayload {
    public enum Tone { INFO, GOOD, BAD, WIN }

    public static final Type<ResearchMessagePayload> TYPE = new Type<>(Hextale.id("research_message"));
    /**
     * The tone ordinal wraps with floorMod instead of failing: 5 decodes as GOOD (5 mod 4 = 1) and
     * -1 as WIN. Reordering Tone changes what each number means on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchMessagePayload> STREAM_CODEC = StreamCodec.composite(
            ComponentSerialization.STREAM_CODEC, ResearchMessagePayload::text,
            ByteBufCodecs.VAR_INT.map(i -> Tone.values()[Math.floorMod(i, Tone.values().length)], Enum::ordinal), ResearchMessagePayload::tone,
            ResearchMessagePayload::new);

    @Override
    public Type<ResearchMessagePayload> type() {
        return TYPE;
    }
}
