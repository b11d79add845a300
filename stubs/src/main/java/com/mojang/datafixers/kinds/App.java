// Plain stand-in of the host (Mojang DataFixerUpper), written from Hextale's calls.
package com.mojang.datafixers.kinds;

/** A value of type A inside the container kind F (a marker that lets products be typed). */
public interface App<F, A> {
}
