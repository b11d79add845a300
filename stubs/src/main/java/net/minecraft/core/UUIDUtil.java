// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

/** Codecs for UUIDs. */
public final class UUIDUtil {
    /** Saved as four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
            ints -> ints.size() == 4
                    ? DataResult.success(new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL,
                            (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL))
                    : DataResult.error(() -> "A UUID needs 4 ints, got " + ints),
            uuid -> List.of((int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
                    (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));
    /** Sent as two longs. */
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UUID decode(ByteBuf buf) {
            return new UUID(buf.readLong(), buf.readLong());
        }

        @Override
        public void encode(ByteBuf buf, UUID uuid) {
            buf.writeLong(uuid.getMostSignificantBits());
            buf.writeLong(uuid.getLeastSignificantBits());
        }
    };

    private UUIDUtil() {}
}
