package com.galtaria.hextale.rune;

/**
 * The nine primals placed evenly on a unit circle, starting with fire at angle -pi/2 and
 * stepping by one ninth of a turn per slot.
 */
public final class PrimalRing {

    /** The ring order - index here is a primal's slot. */
    public static final Essence[] RING = {
            Essence.FIRE, Essence.SPARK, Essence.AIR, Essence.LIGHT, Essence.LIFE, Essence.WATER, Essence.SHADOW,
            Essence.EARTH, Essence.METAL
    };

    private static final double[][] UNIT = new double[Essence.PRIMALS.size()][];

    static {
        for (int i = 0; i < RING.length; i++) {
            // One ninth of a turn is 40 degrees. Slot 0 sits at -90 degrees, giving (0, -1), and
            // slot 1 sits at -50 degrees.
            double a = -Math.PI / 2 + i * 2 * Math.PI / RING.length;
            // Stored by ordinal, not by slot. StrictMath gives the same values on every platform.
            UNIT[RING[i].ordinal()] = new double[] {StrictMath.cos(a), StrictMath.sin(a)};
        }
    }

    private PrimalRing() {}

    /** The primal's fixed position on the wheel, unit radius. */
    public static double[] unit(Essence primal) {
        // Only primals fit; a tier-1 ordinal is past the nine entries and throws.
        return UNIT[primal.ordinal()];
    }

    /** Ring slot 0-8, fire at slot 0; -1 for anything that isn't one of the 9. */
    public static int index(Essence primal) {
        // A linear scan, so tier-1 essences fall through to -1.
        for (int i = 0; i < RING.length; i++) {
            if (RING[i] == primal) {
                return i;
            }
        }
        return -1;
    }
}
