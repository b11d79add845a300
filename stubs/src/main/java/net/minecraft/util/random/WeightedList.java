// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util.random;

import net.minecraft.util.RandomSource;

import java.util.List;
import java.util.Optional;

/** Values to pick from at random; each value here has the same weight. */
public final class WeightedList<E> {
    private final List<E> values;

    private WeightedList(List<E> values) {
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <E> WeightedList<E> of(E... values) {
        return new WeightedList<>(List.of(values));
    }

    public Optional<E> getRandom(RandomSource random) {
        return values.isEmpty() ? Optional.empty() : Optional.of(values.get(random.nextInt(values.size())));
    }
}
