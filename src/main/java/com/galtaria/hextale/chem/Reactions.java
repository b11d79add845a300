package com.galtaria.hextale.chem;

import com.galtaria.hextale.rune.Essence;

import org.jspecify.annotations.Nullable;

/**
 * The chemistry in one place: every non-primal essence is a blend of two
 * parents, five burn zones split the heat scale, and each essence belongs to
 * one zone. Zones and products are computed once at class load and cached —
 * every query after is array arithmetic.
 */
public final class Reactions {

    public static final int ZONES = 5;
    /** Degrees per zone; the five spans cover the 0‑100 heat scale. */
    public static final float ZONE_SPAN = 20f;
    /** The top of the heat scale. */
    public static final float MAX_TEMPERATURE = 100f;

    private static final int MIDDLE = 2;

    private static final int[] ZONE_OF = new int[Essence.COUNT];
    /** Product lookup by combination; parents may come in any order. */
    private static final Essence[][] PRODUCT = new Essence[Essence.COUNT][Essence.COUNT];

    static {
        // computeZone recurses through parents itself, so this loop does not depend on enum order
        // to fill ZONE_OF.
        for (Essence essence : Essence.values()) {
            ZONE_OF[essence.ordinal()] = computeZone(essence);
            if (!essence.isPrimal()) {
                Essence[] parents = essence.parents();
                // Stored both ways so product(a, b) equals product(b, a). If two essences share
                // parents, the later one in enum order wins.
                PRODUCT[parents[0].ordinal()][parents[1].ordinal()] = essence;
                PRODUCT[parents[1].ordinal()][parents[0].ordinal()] = essence;
            }
        }
    }

    private Reactions() {
    }

    /** Primals have fixed zones; a blended essence's zone is the midpoint of its
     *  parents' zones. */
    private static int computeZone(Essence essence) {
        if (essence.isPrimal()) {
            return switch (essence) {
                case FIRE -> 4;
                case SPARK, LIGHT -> 3;
                case METAL, EARTH, LIFE -> 2;
                case AIR, WATER -> 1;
                default -> 0;
            };
        }
        Essence[] parents = essence.parents();
        int sum = computeZone(parents[0]) + computeZone(parents[1]);
        // Odd sums never equal 2 × MIDDLE, so rounding always has a direction: 4 + 1 = 5 gives 3,
        // and 1 + 2 = 3 gives 1.
        if (sum % 2 == 0) return sum / 2;
        // An odd halfway point rounds away from the middle zone.
        return sum > 2 * MIDDLE ? (sum + 1) / 2 : (sum - 1) / 2;
    }

    public static int zone(Essence essence) {
        return ZONE_OF[essence.ordinal()];
    }

    /** The zone a given heat sits in. */
    public static int zoneAt(float temperature) {
        // Exactly 100 floors to 5 and clamps to 4; negatives clamp to 0. A temperature of 59.9
        // sits in zone 2.
        return Math.clamp((int) Math.floor(temperature / ZONE_SPAN), 0, ZONES - 1);
    }

    /** The centre temperature of a zone. */
    public static float middle(int zone) {
        // Zone 2 centres on 50. These centres equal Flask's flame heats.
        return (zone + 0.5f) * ZONE_SPAN;
    }

    /**
     * The essence that forms when {@code a} and {@code b} react; {@code null}
     * when this pair does not combine.
     */
    public static @Nullable Essence product(Essence a, Essence b) {
        return PRODUCT[a.ordinal()][b.ordinal()];
    }

    /** Whether a reaction product is a gas. */
    public static boolean gas(Essence essence) {
        return essence.share(Essence.AIR) >= 0.4 || essence == Essence.STEAM;
    }
}
