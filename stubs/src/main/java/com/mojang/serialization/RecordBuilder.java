// Plain stand-in of the host (Mojang DataFixerUpper), written from Hextale's calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the fields of one map while it is encoded; the first failed field fails the build. */
public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private DataResult.Error<?> error;

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        if (value instanceof DataResult.Error<T> e) {
            if (error == null) error = e.mapError(m -> key + ": " + m).error().orElseThrow();
        } else {
            fields.put(key, value.getOrThrow());
        }
        return this;
    }

    public RecordBuilder<T> withError(DataResult.Error<?> error) {
        if (this.error == null) this.error = error;
        return this;
    }

    /** The map, merged over {@code prefix} when the prefix is a map already. */
    public DataResult<T> build(T prefix) {
        if (error != null) return DataResult.error(error.messageSupplier());
        Map<String, T> out = new LinkedHashMap<>();
        if (prefix != null && !prefix.equals(ops.empty())) {
            DataResult<Map<String, T>> base = ops.getMap(prefix);
            if (base.isError()) return DataResult.error(() -> "Not a map to add fields to: " + prefix);
            out.putAll(base.getOrThrow());
        }
        out.putAll(fields);
        return DataResult.success(ops.createMap(out));
    }
}
