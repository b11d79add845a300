/*
 * Sends each item's essences, keyed by item id, as one bare map.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.research.ItemEssences;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The essences of each item, by item id. */
public record ItemEssencesPayload(Map<Identifier, ItemEssences> essences) implements CustomPacketPayload {

    public static final Type<ItemEssencesPayload> TYPE = new Type<>(Hextale.id("item_elements"));

    /**
     * Built on plain ByteBuf, so it needs no registry access; the map is copied into, and decoded
     * as, a HashMap, so neither side can rely on entry order, and the record's own map is never
     * written directly.
     */
    public static final StreamCodec<ByteBuf, ItemEssencesPayload> STREAM_CODEC = ByteBufCodecs.map(
            HashMap::new, Identifier.STREAM_CODEC, ItemEssences.STREAM_CODEC).map(
            ItemEssencesPayload::new, p -> new HashMap<>(p.essences()));

    @Override
    public Type<ItemEssencesPayload> type() {
        return TYPE;
    }
}
