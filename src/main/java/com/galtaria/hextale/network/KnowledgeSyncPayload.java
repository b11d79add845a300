/*
 * Carries a player's RuneKnowledge from server to client. ModNetwork registers it as
 * play-to-client with no handler here.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.knowledge.RuneKnowledge;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → owner: the player's current rune knowledge. */
public record KnowledgeSyncPayload(RuneKnowledge knowledge) implements CustomPacketPayload {
    public static final Type<KnowledgeSyncPayload> TYPE = new Type<>(Hextale.id("knowledge"));
    /**
     * Decoding wraps the decoded knowledge in a new payload, and encoding unwraps it, so the wire
     * form is exactly a bare RuneKnowledge.
     */
    public static final StreamCodec<ByteBuf, KnowledgeSyncPayload> STREAM_CODEC =
            RuneKnowledge.STREAM_CODEC.map(KnowledgeSyncPayload::new, KnowledgeSyncPayload::knowledge);

    @Override
    public Type<KnowledgeSyncPayload> type() {
        return TYPE;
    }
}
