// Plain stand-in of the host (Mojang DataFixerUpper), written from Hextale's calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * How one data format (JSON, NBT) is built and read. Maps are keyed by strings and keep their
 * order. Wrappers such as RegistryOps delegate to another instance (see {@link DelegatingOps}).
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    /** A fresh builder for the fields of one map. */
    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }
}
