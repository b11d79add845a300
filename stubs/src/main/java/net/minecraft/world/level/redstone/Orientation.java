// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.redstone;

/** The direction a neighbour update travels in; the stand-in's updates carry none (null). */
public final class Orientation {
    private Orientation() {}
}
