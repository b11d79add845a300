/*
 * Sends every guide step, keyed by its string id, in a one-field packet.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.quest.QuestDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The server's guide steps, by id, sent to the client.
 */
public record GuidePayload(Map<String, QuestDefinition> steps) implements CustomPacketPayload {
    public static final Type<GuidePayload> TYPE = new Type<>(Hextale.id("guide"));

    /**
     * Keys go as UTF-8 strings and values through the quest definition codec; the getter copies
     * into a LinkedHashMap because the factory fixes the codec's map type, which also keeps the
     * steps' order on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GuidePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(LinkedHashMap::new, ByteBufCodecs.STRING_UTF8, QuestDefinition.STREAM_CODEC),
            payload -> new LinkedHashMap<>(payload.steps()),
            GuidePayload::new);

    @Override
    public Type<GuidePayload> type() {
        return TYPE;
    }
}
