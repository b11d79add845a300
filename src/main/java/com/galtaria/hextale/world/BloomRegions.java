package com.galtaria.hextale.world;

import net.minecraft.util.Mth;

/**
 * Bloom regions, computed from the world seed alone: the map is a grid of square cells, and some
 * cells hold one round region whose strength falls from one at its centre to zero at its radius.
 */
public final class BloomRegions {

    /** Cell edge in blocks, six chunks across. */
    public static final int CELL = 96;
    /** Chance a cell holds a region at all. */
    public static final float CHANCE = 0.35f;
    /** Range of a region's radius in blocks. */
    public static final int MIN_RADIUS = 30;
    public static final int MAX_RADIUS = 50;

    /** Keeps region centres this far inside their cell. */
    private static final int MARGIN = 16;

    private BloomRegions() {
    }

    /** How strongly the bloom holds at the column: one at a region's centre, zero outside every region. */
    public static float strength(long seed, int x, int z) {
        // floorDiv keeps negative coordinates in the right cell: x -1 falls in cell -1.
        int cx = Math.floorDiv(x, CELL);
        int cz = Math.floorDiv(z, CELL);
        float best = 0.0f;
        // A centre lies at least MARGIN inside its cell and a radius is at most MAX_RADIUS, so a
        // region reaches at most 34 blocks into a neighbour cell. The 3 by 3 cells around the
        // column therefore cover every region that can touch it.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                best = Math.max(best, strengthIn(seed, cx + dx, cz + dz, x, z));
            }
        }
        return best;
    }

    private static float strengthIn(long seed, int cx, int cz, int x, int z) {
        // Each cell's draws depend only on the seed and the cell coordinates, so every caller sees
        // the same regions.
        long h = mix(seed ^ (long) cx * -7046029254386353131L ^ (long) cz * -4417276706812531889L);
        if (unit(h) >= CHANCE) {
            return 0.0f;
        }
        h = mix(h);
        // Offset 16 to 79 within the cell, leaving 16 blocks clear on each side.
        int centreX = cx * CELL + MARGIN + (int) (unit(h) * (CELL - 2 * MARGIN));
        h = mix(h);
        int centreZ = cz * CELL + MARGIN + (int) (unit(h) * (CELL - 2 * MARGIN));
        h = mix(h);
        float radius = MIN_RADIUS + unit(h) * (MAX_RADIUS - MIN_RADIUS);
        float distance = Mth.sqrt((x - centreX) * (x - centreX) + (z - centreZ) * (z - centreZ));
        // Falls off linearly: 20 blocks from the centre of a radius-40 region gives 0.5.
        return Math.max(0.0f, 1.0f - distance / radius);
    }

    /** SplitMix64 finaliser: a cheap decent integer hash. */
    private static long mix(long h) {
        h += -7046029254386353131L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        return h ^ (h >>> 31);
    }

    private static float unit(long h) {
        // The top 24 bits divided by 2^24 give a float in [0, 1), exact because a float holds 24
        // significant bits.
        return (float) (h >>> 40) / (1 << 24);
    }
}
