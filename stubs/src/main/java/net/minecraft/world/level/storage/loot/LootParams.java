// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;
import org.jspecify.annotations.Nullable;

/** The level and the named values one loot roll is made with. */
public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;

    private LootParams(ServerLevel level, Map<ContextKey<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, @Nullable T value) {
            if (value == null) params.remove(key);
            else params.put(key, value);
            return this;
        }

        /** Checks the values against the set: every required one given, nothing it does not allow. */
        public LootParams create(ContextKeySet set) {
            for (ContextKey<?> key : set.required()) {
                if (!params.containsKey(key)) throw new IllegalArgumentException("Missing loot parameter " + key);
            }
            for (ContextKey<?> key : params.keySet()) {
                if (!set.allowed().contains(key)) throw new IllegalArgumentException("Loot parameter " + key + " is not allowed here");
            }
            return new LootParams(level, Map.copyOf(params));
        }
    }
}
