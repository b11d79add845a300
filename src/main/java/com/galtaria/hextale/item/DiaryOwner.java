/*
 * Identifies a diary's owner by UUID and player name, with a Codec for saved data and a
 * StreamCodec for network sync that both use the same two fields.
 */
package com.galtaria.hextale.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;

/** The owner of a diary: the player's UUID and name. */
public record DiaryOwner(UUID id, String name) {
    public static final Codec<DiaryOwner> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(DiaryOwner::id),
            Codec.STRING .fieldOf("name").forGetter(DiaryOwner::name)
    ).apply(i, DiaryOwner::new));

    public static final StreamCodec<ByteBuf, DiaryOwner> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, DiaryOwner::id,
            ByteBufCodecs.STRING_UTF8, DiaryOwner::name,
            DiaryOwner::new);

    public static DiaryOwner of(Player player) {
        // The name is taken from the game profile when the owner is captured and is not refreshed
        // afterwards.
        return new DiaryOwner(player.getUUID(), player.getGameProfile().name());
    }

    /**
     * Only the UUID is compared, so a player whose name changed still matches.
     */
    public boolean is(Player player) { return id.equals(player.getUUID()); }
}
