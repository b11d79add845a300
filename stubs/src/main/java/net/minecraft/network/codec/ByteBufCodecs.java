// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.RegistryOps;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** Stream codecs for plain values and the usual containers. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }
        @Override public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    public static final StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        @Override public Integer decode(ByteBuf buf) { return buf.readInt(); }
        @Override public void encode(ByteBuf buf, Integer value) { buf.writeInt(value); }
    };

    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override public Float decode(ByteBuf buf) { return buf.readFloat(); }
        @Override public void encode(ByteBuf buf, Float value) { buf.writeFloat(value); }
    };

    public static final StreamCodec<ByteBuf, Double> DOUBLE = new StreamCodec<>() {
        @Override public Double decode(ByteBuf buf) { return buf.readDouble(); }
        @Override public void encode(ByteBuf buf, Double value) { buf.writeDouble(value); }
    };

    /** An int in 7-bit groups, low group first; small values take one byte. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override public Integer decode(ByteBuf buf) { return (int) readVar(buf, 5); }
        @Override public void encode(ByteBuf buf, Integer value) { writeVar(buf, value & 0xFFFFFFFFL); }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override public Long decode(ByteBuf buf) { return readVar(buf, 10); }
        @Override public void encode(ByteBuf buf, Long value) { writeVar(buf, value); }
    };

    /** UTF-8 bytes after their count. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        // No length limit is checked beyond the readable bytes, while Minecraft's STRING_UTF8
        // allows at most 32767 characters on both read and write.
        @Override
        public String decode(ByteBuf buf) {
            int length = VAR_INT.decode(buf);
            if (length < 0 || length > buf.readableBytes()) throw new IllegalStateException("Bad string length " + length);
            String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
            buf.skipBytes(length);
            return s;
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    static long readVar(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalStateException("Variable-length number too long");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    static void writeVar(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A count, then each element; more than {@code maxSize} fails both ways. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buf) {
                int size = checkSize(VAR_INT.decode(buf), maxSize);
                List<V> out = new ArrayList<>(Math.min(size, 256));
                for (int i = 0; i < size; i++) out.add(element.decode(buf));
                return out;
            }

            @Override
            public void encode(B buf, List<V> value) {
                VAR_INT.encode(buf, checkSize(value.size(), maxSize));
                for (V v : value) element.encode(buf, v);
            }
        };
    }

    /**
     * Minecraft throws Netty's DecoderException or EncoderException for a count over the limit;
     * this stub throws IllegalStateException both ways.
     */
    private static int checkSize(int size, int maxSize) {
        if (size < 0 || size > maxSize) throw new IllegalStateException(size + " elements exceed the limit of " + maxSize);
        return size;
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return new StreamCodec<>() {
            @Override
            public M decode(B buf) {
                int size = checkSize(VAR_INT.decode(buf), Integer.MAX_VALUE);
                M out = factory.apply(Math.min(size, 256));
                for (int i = 0; i < size; i++) {
                    K key = keyCodec.decode(buf);
                    out.put(key, valueCodec.decode(buf));
                }
                return out;
            }

            @Override
            public void encode(B buf, M value) {
                VAR_INT.encode(buf, value.size());
                value.forEach((k, v) -> {
                    keyCodec.encode(buf, k);
                    valueCodec.encode(buf, v);
                });
            }
        };
    }

    /** A presence flag, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return new StreamCodec<>() {
            @Override
            public Optional<V> decode(B buf) {
                return buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty();
            }

            @Override
            public void encode(B buf, Optional<V> value) {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> codec.encode(buf, v));
            }
        };
    }

    /** A flag (true for left), then the side's value. */
    public static <B extends ByteBuf, L, R> StreamCodec<B, Either<L, R>> either(StreamCodec<? super B, L> left, StreamCodec<? super B, R> right) {
        return new StreamCodec<>() {
            @Override
            public Either<L, R> decode(B buf) {
                return buf.readBoolean() ? Either.left(left.decode(buf)) : Either.right(right.decode(buf));
            }

            @Override
            public void encode(B buf, Either<L, R> value) {
                value.ifLeft(l -> {
                    buf.writeBoolean(true);
                    left.encode(buf, l);
                }).ifRight(r -> {
                    buf.writeBoolean(false);
                    right.encode(buf, r);
                });
            }
        };
    }

    /** A value written as its id (a var int). */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    /** A value written as the JSON its codec makes, with access to the buffer's registries. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return new StreamCodec<>() {
            // This stub sends the value as length-prefixed JSON text, while Minecraft's version
            // encodes it through NBT with registry-aware ops, so the bytes on the wire differ.
            @Override
            public T decode(RegistryFriendlyByteBuf buf) {
                String json = STRING_UTF8.decode(buf);
                return codec.parse(RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess()), JsonParser.parseString(json))
                        .getOrThrow(m -> new IllegalStateException("Cannot decode " + json + ": " + m));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T value) {
                STRING_UTF8.encode(buf, codec.encodeStart(RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess()), value)
                        .getOrThrow(m -> new IllegalStateException("Cannot encode " + value + ": " + m)).toString());
            }
        };
    }
}
