// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A mod's config: named values with defaults and bounds. Nothing is read from a file; values start at their defaults. */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;
        private String translation;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String key) {
            this.translation = key;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, comment, translation, defaultValue, min, max);
            values.add(value);
            comment = null;
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    /** One value of the config. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String comment;
        private final String translation;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, String comment, String translation, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.translation = translation;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        /** Changes the value, as the server's config file or the config screen does. */
        public void set(T value) {
            this.value = value;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, String comment, String translation, int defaultValue, int min, int max) {
            super(path, comment, translation, defaultValue);
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default of " + path + " out of range");
            this.min = min;
            this.max = max;
        }
    }
}
