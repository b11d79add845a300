// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util;

/** The one value of a type that carries nothing. */
public enum Unit {
    INSTANCE
}
