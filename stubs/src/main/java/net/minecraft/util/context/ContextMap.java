// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util.context;

import java.util.HashMap;
import java.util.Map;

/** Values by {@link ContextKey}. */
public final class ContextMap {
    private final Map<ContextKey<?>, Object> values;

    private ContextMap(Map<ContextKey<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<ContextKey<?>, Object> values = new HashMap<>();

        public <T> Builder set(ContextKey<T> key, T value) {
            values.put(key, value);
            return this;
        }

        /** The map; fails when a required key is missing or a key is not allowed. */
        public ContextMap buildAndValidate(ContextKeySet keys) {
            for (ContextKey<?> key : values.keySet()) {
                if (!keys.allowed().contains(key)) throw new IllegalArgumentException("Key " + key + " is not allowed here");
            }
            for (ContextKey<?> key : keys.required()) {
                if (!values.containsKey(key)) throw new IllegalArgumentException("Missing required key " + key);
            }
            return new ContextMap(values);
        }
    }
}
