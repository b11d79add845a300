// Plain stand-in of the host (Mojang DataFixerUpper), written from Hextale's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Turns values into a data format (JSON, NBT, ...) and back. Bad input gives an error result. */
public interface Codec<A> {
    Codec<String> STRING = Codecs.STRING;
    Codec<Integer> INT = Codecs.INT;
    Codec<Long> LONG = Codecs.LONG;
    Codec<Float> FLOAT = Codecs.FLOAT;
    Codec<Boolean> BOOL = Codecs.BOOL;

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    default MapCodec<A> fieldOf(String name) {
        return Codecs.field(this, name);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return Codecs.optionalField(this, name);
    }

    /** An absent key decodes as {@code defaultValue}; a value equal to it is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return Codecs.optionalField(this, name, defaultValue);
    }

    default Codec<List<A>> listOf() {
        return Codecs.list(this, 0, Integer.MAX_VALUE);
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return Codecs.list(this, minSize, maxSize);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return Codecs.flatXmap(this, a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return Codecs.flatXmap(this, to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return Codecs.flatXmap(this, to, from);
    }

    /**
     * Values of several kinds in one map: the key {@code typeKey} holds this codec's value, which
     * picks the map codec for the other fields.
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return Codecs.dispatch(this, typeKey, type, codec);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.flatXmap(Codecs.checkRange(min, max), Codecs.checkRange(min, max));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.flatXmap(Codecs.checkRange(min, max), Codecs.checkRange(min, max));
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return element.listOf();
    }

    /** A map of any keys; each key is written as a string. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return Codecs.unboundedMap(keyCodec, valueCodec);
    }

    /** The left fields if they decode, else the right ones. */
    static <L, R> MapCodec<Either<L, R>> mapEither(MapCodec<L> left, MapCodec<R> right) {
        return Codecs.mapEither(left, right);
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return Codecs.lazy(supplier);
    }

    /** A codec that can refer to itself, for nested values. */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        return Codecs.recursive(name, wrapped);
    }
}
