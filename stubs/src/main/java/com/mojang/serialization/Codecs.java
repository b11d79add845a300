// Plain stand-in of the host (Mojang DataFixerUpper), written from Hextale's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** The codec implementations behind {@link Codec}'s factories. */
final class Codecs {
    private Codecs() {
    }

    static final Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) { return DataResult.success(ops.createString(value)); }
        @Override public String toString() { return "String"; }
    };

    static final Codec<Integer> INT = new Codec<>() {
        @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) { return DataResult.success(ops.createInt(value)); }
        @Override public String toString() { return "Int"; }
    };

    static final Codec<Long> LONG = new Codec<>() {
        @Override public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::longValue); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long value) { return DataResult.success(ops.createLong(value)); }
        @Override public String toString() { return "Long"; }
    };

    static final Codec<Float> FLOAT = new Codec<>() {
        @Override public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::floatValue); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float value) { return DataResult.success(ops.createFloat(value)); }
        @Override public String toString() { return "Float"; }
    };

    static final Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) { return DataResult.success(ops.createBoolean(value)); }
        @Override public String toString() { return "Bool"; }
    };

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return n -> n.compareTo(min) >= 0 && n.compareTo(max) <= 0 ? DataResult.success(n)
                : DataResult.error(() -> "Value " + n + " outside of range [" + min + ":" + max + "]");
    }

    private static <T> boolean absent(DynamicOps<T> ops, T value) {
        return value == null || value.equals(ops.empty());
    }

    static <A> MapCodec<A> field(Codec<A> codec, String name) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (absent(ops, value)) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return codec.parse(ops, value).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> RecordBuilder<T> encode(A value, DynamicOps<T> ops, RecordBuilder<T> builder) {
                return builder.add(name, codec.encodeStart(ops, value));
            }

            @Override
            public String toString() {
                return name + ": " + codec;
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(Codec<A> codec, String name) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (absent(ops, value)) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).<Optional<A>>map(Optional::of).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> value, DynamicOps<T> ops, RecordBuilder<T> builder) {
                return value.isPresent() ? builder.add(name, codec.encodeStart(ops, value.get())) : builder;
            }
        };
    }

    static <A> MapCodec<A> optionalField(Codec<A> codec, String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalField(codec, name);
        return optional.xmap(o -> o.orElse(defaultValue),
                a -> a.equals(defaultValue) ? Optional.empty() : Optional.of(a));
    }

    static <A> Codec<List<A>> list(Codec<A> element, int min, int max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(values -> {
                    if (values.size() < min || values.size() > max) return DataResult.error(() -> sizeError(values.size()));
                    List<A> out = new ArrayList<>(values.size());
                    for (int i = 0; i < values.size(); i++) {
                        DataResult<A> one = element.parse(ops, values.get(i));
                        // The first element that fails to parse ends the whole parse with an error
                        // naming its index and no partial list. DataFixerUpper's list codec
                        // instead goes on through the remaining elements and returns an error that
                        // still carries the elements that did decode.
                        if (one instanceof DataResult.Error<A> e) {
                            int index = i;
                            return DataResult.error(() -> "[" + index + "]: " + e.message());
                        }
                        out.add(one.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                if (value.size() < min || value.size() > max) return DataResult.error(() -> sizeError(value.size()));
                List<T> out = new ArrayList<>(value.size());
                for (A a : value) {
                    DataResult<T> one = element.encodeStart(ops, a);
                    // Encoding likewise stops at the first element that fails and returns only
                    // that error. DataFixerUpper's list codec gathers the errors of every element
                    // and keeps a partial list.
                    if (one instanceof DataResult.Error<T> e) return e;
                    out.add(one.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            private String sizeError(int size) {
                return "List must have " + min + " to " + max + " elements, but has " + size;
            }

            @Override
            public String toString() {
                return "List[" + element + "]";
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <A, S> Codec<S> flatXmap(Codec<A> codec, Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return ((DataResult<A>) from.apply(value)).flatMap(a -> codec.encodeStart(ops, a));
            }

            @Override
            public String toString() {
                return codec.toString();
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <A, E> Codec<E> dispatch(Codec<A> typeCodec, String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T key = map.get(typeKey);
                    if (absent(ops, key)) return DataResult.error(() -> "No key " + typeKey + " in " + map.keySet());
                    return typeCodec.parse(ops, key).flatMap(t -> ((MapCodec<E>) codec.apply(t)).decode(ops, map));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E value) {
                A t = type.apply(value);
                RecordBuilder<T> builder = ops.mapBuilder().add(typeKey, typeCodec.encodeStart(ops, t));
                return ((MapCodec<E>) codec.apply(t)).encode(value, ops, builder).build(ops.empty());
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> entry : map.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        // One key or value that fails to parse fails the whole map, with no
                        // partial result. DataFixerUpper's unbounded map codec keeps the entries
                        // that decoded and reports the failures alongside them.
                        if (key instanceof DataResult.Error<K> e) return DataResult.error(e.messageSupplier());
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        if (value instanceof DataResult.Error<V> e) return DataResult.error(() -> entry.getKey() + ": " + e.message());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableMap(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    if (key instanceof DataResult.Error<String> e) return DataResult.error(e.messageSupplier());
                    DataResult<T> encoded = valueCodec.encodeStart(ops, entry.getValue());
                    if (encoded instanceof DataResult.Error<T> e) return e;
                    out.put(key.getOrThrow(), encoded.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    static <L, R> MapCodec<Either<L, R>> mapEither(MapCodec<L> left, MapCodec<R> right) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Either<L, R>> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<L> l = left.decode(ops, input);
                if (l.isSuccess()) return l.map(Either::left);
                DataResult<R> r = right.decode(ops, input);
                if (r.isSuccess()) return r.map(Either::right);
                return DataResult.error(() -> "Neither form fits: " + l.error().orElseThrow().message()
                        + "; " + r.error().orElseThrow().message());
            }

            @Override
            public <T> RecordBuilder<T> encode(Either<L, R> value, DynamicOps<T> ops, RecordBuilder<T> builder) {
                return value.map(l -> left.encode(l, ops, builder), r -> right.encode(r, ops, builder));
            }
        };
    }

    static <A> Codec<A> lazy(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = supplier.get();
                return codec;
            }

            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return get().parse(ops, input); }
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return get().encodeStart(ops, value); }
        };
    }

    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = wrapped.apply(this);
                return codec;
            }

            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return get().parse(ops, input); }
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return get().encodeStart(ops, value); }
            @Override public String toString() { return name; }
        };
    }
}
