// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Util {
    private Util() {
    }

    /** Milliseconds from a steady clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** The function, remembering each result by its argument. */
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        Map<T, R> cache = new HashMap<>();
        return t -> cache.computeIfAbsent(t, function);
    }
}
