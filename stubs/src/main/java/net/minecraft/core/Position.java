// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core;

/** A point with double coordinates. */
public interface Position {
    double x();

    double y();

    double z();
}
