// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.material;

/** The host's fluids. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid(0);
    public static final Fluid WATER = new Fluid(5);
    public static final Fluid LAVA = new Fluid(30);
    /** Lava that has run from a source; nothing flows in the stand-in, so no block holds it. */
    public static final Fluid FLOWING_LAVA = new Fluid(30);

    private Fluids() {}
}
