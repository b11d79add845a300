// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Locale;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC;

    /**
     * An unknown name throws here, where the game's Rarity codec returns a decode error.
     */
    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(
            name -> Rarity.valueOf(name.toUpperCase(Locale.ROOT)), rarity -> rarity.name().toLowerCase(Locale.ROOT));
    public static final StreamCodec<ByteBuf, Rarity> STREAM_CODEC =
            ByteBufCodecs.idMapper(id -> values()[id], Rarity::ordinal);
}
