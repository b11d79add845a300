// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Supplier;
import org.jspecify.annotations.Nullable;

/** A mod's config: named values with defaults and bounds, read from its TOML file when the mod loads. */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Reads the values from the TOML file, first writing it with every value at its default under
     * its comment when it is missing. A value missing, of another kind or out of range takes its default.
     */
    public void load(Path file) {
        try {
            if (Files.notExists(file)) {
                CommentedConfig defaults = TomlFormat.newConfig(LinkedHashMap::new);
                for (ConfigValue<?> value : values) {
                    defaults.set(value.path, value.defaultValue);
                    defaults.setComment(value.path, value.comment);
                }
                Files.createDirectories(file.toAbsolutePath().getParent());
                TomlFormat.instance().createWriter().write(defaults, file, WritingMode.REPLACE);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> value : values) value.load(read.get(value.path));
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

        /** Takes the value read from the file, or the default when this value does not accept it. */
        @SuppressWarnings("unchecked")
        void load(@Nullable Object read) {
            set(accepts(read) ? (T) read : defaultValue);
        }

        boolean accepts(@Nullable Object read) {
            return defaultValue.getClass().isInstance(read);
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

        @Override
        boolean accepts(@Nullable Object read) {
            return read instanceof Integer number && number >= min && number <= max;
        }
    }
}
