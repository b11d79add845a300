// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.phys.shapes;

/** How two shapes are combined by {@link Shapes#join}. */
public enum BooleanOp {
    /** What the first shape covers and the second does not. */
    ONLY_FIRST
}
