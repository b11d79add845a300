// Plain stand-in of the host (Mojang DataFixerUpper), written from Hextale's calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines several parts of kind F into one, handing their values to a function. */
public interface Applicative<F> {
    <R> App<F, R> lift(List<App<F, ?>> parts, Function<Object[], R> function);
}
