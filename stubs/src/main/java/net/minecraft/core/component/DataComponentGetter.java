// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

/** Something that answers typed data components. */
public interface DataComponentGetter {
    <T> @Nullable T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
}
