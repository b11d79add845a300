package com.galtaria.hextale.crafting;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The logic of cutting a gem: a deterministic model of the cutting state. A gem has several
 * cleavage planes at different angles; grinding only progresses when the stroke angle is close
 * to an uncut plane, and every stroke heats the workpiece.
 */
public final class Cleavage {

    /** Heat at which the workpiece cracks. */
    public static final float MAX_HEAT = 40F;
    /** Heat lost per tick of rest between strokes. */
    public static final float COOLING = 1.5F;
    /** Ticks of grinding off any plane before the material cracks. */
    public static final int CRACK_TICKS = 8;

    /**
     * Cutting tier: number of facets, angle tolerance, crack limit, grind ticks per facet
     * and the random jitter of the plane angles.
     */
    public enum Grade {
        /**
         * 3 planes 60° apart, ±10° to align, broken at 3 cracks, 24 grind ticks per facet, ±9°
         * jitter.
         */
        FIRST (3, 10F, 3, 24, 9F),
        /**
         * 5 planes 36° apart, ±5° to align, broken at 2 cracks, 30 grind ticks per facet, ±6°
         * jitter.
         */
        FINISH(5,  5F, 2, 30, 6F);

        public final int facets;
        public final float tolerance;
        public final int maxCracks;
        public final int grindTicks;
        public final float jitter;

        Grade(int facets, float tolerance, int maxCracks, int grindTicks, float jitter) {
            this.facets = facets;
            this.tolerance = tolerance;
            this.maxCracks = maxCracks;
            this.grindTicks = grindTicks;
            this.jitter = jitter;
        }
    }

    private Cleavage() {}

    /**
     * The plane angles within the half-turn [0, 180): spaced 180/N apart from a random offset,
     * each shifted by up to the grade's jitter. Deterministic for the seed.
     */
    public static float[] planes(Grade grade, long seed) {
        // Saved cuts rebuild their angles from the seed. Changing the number or order of draws
        // here moves the planes of every saved cut.
        var random = RandomSource.create(seed);
        float step = 180F / grade.facets;
        // The offset lies in [0, step), which rotates the whole set of planes.
        float base = random.nextFloat() * step;
        float[] planes = new float[grade.facets];
        for (int i = 0; i < grade.facets; i++) {
            // Uniform in [−jitter, +jitter). Neighbours can come as close as step − 2·jitter, e.g.
            // 36 − 12 = 24° for FINISH.
            float jitter = (random.nextFloat() * 2F - 1F) * grade.jitter;
            // Wraps into [0, 180): base 0.5 with jitter −3 gives 177.5.
            planes[i] = Mth.positiveModulo(base + i * step + jitter, 180F);
        }

        return planes;
    }

    /** Difference of angles on the half-turn 180°: [0, 90]. */
    public static float difference(float angleA, float angleB) {
        // Planes are lines, so 180° apart is the same plane. For 170 vs 10, diff is 160 and the
        // result is min(160, 20) = 20.
        float diff = Mth.positiveModulo(angleA - angleB, 180F);
        return Math.min(diff, 180F - diff);
    }

    /** Mutable state of one cut. */
    public static final class Cut {
        public final Grade grade;
        public final float[] planes;
        /** Grinding progress of each plane in ticks. */
        public final int[] ground;
        public int cracks;
        public float heat;
        /** Ticks of grinding off any plane since the last crack. */
        public int scratch;

        public Cut(Grade grade, long seed) {
            this.grade = grade;
            this.planes = Cleavage.planes(grade, seed);
            this.ground = new int[grade.facets];
        }

        /** Restores a saved state; the plane angles are rebuilt from the seed. */
        public Cut(Grade grade, long seed, int[] ground, int cracks, float heat) {
            this(grade, seed);
            // Only as many entries as both arrays hold are copied. Missing entries stay 0. scratch
            // is not restored and starts at 0.
            System.arraycopy(ground, 0, this.ground, 0, Math.min(ground.length, this.ground.length));
            this.cracks = cracks;
            this.heat = heat;
        }

        /** The index of the nearest uncut plane within the tolerance from the angle, or −1. */
        public int aligned(float angle, float tolerance) {
            int best = -1;
            // Starting from the tolerance means a plane is only accepted within it. Because the
            // test is <=, the later index wins a tie.
            float bestDiff = tolerance;
            for (int i = 0; i < planes.length; i++) {
                float diff = difference(angle, planes[i]);
                if (!cut(i) && diff <= bestDiff) {
                    best = i;
                    bestDiff = diff;
                }
            }
            return best;
        }

        public boolean cut(int plane) {
            return ground[plane] >= grade.grindTicks;
        }

        public int facetsCut() {
            int n = 0;
            for (int i = 0; i < planes.length; i++) n += cut(i) ? 1 : 0;
            return n;
        }

        public boolean finished() {
            return facetsCut() == planes.length;
        }

        public boolean shattered() {
            return cracks >= grade.maxCracks;
        }

        public boolean over() {
            return finished() || shattered();
        }

        /**
         * Stroke: {@code ticks} ticks at the angle {@code angle}, after {@code rest} idle ticks that
         * cool the workpiece. Each tick adds heat; overheating cracks the gem and halves the heat.
         * {@code speed} is the grinding added to the aligned plane per tick; grinding off any plane
         * scratches and eventually cracks the gem.
         */
        public void stroke(int rest, float angle, int ticks, float speed) {
            // Negative rest counts as none and heat never drops below 0. Heat 10 after 4 idle
            // ticks becomes 10 − 6 = 4.
            heat = Math.max(0F, heat - COOLING * Math.max(0, rest));
            // The plane is chosen once per stroke, not per tick.
            int plane = aligned(angle, grade.tolerance);
            // Ticks left after the cut finishes or shatters are ignored.
            for (int t = 0; t < ticks && !over(); t++) {
                heat += 1F;
                // A cracking tick grinds nothing. Heat resets to 20, so 20 more ticks reach
                // MAX_HEAT again.
                if (heat >= MAX_HEAT) {
                    cracks++;
                    heat = MAX_HEAT / 2F;
                    continue;
                }
                if (plane >= 0) {
                    // Speed is rounded and at least 1 per tick, capped at grindTicks. Speed 2.6
                    // adds 3, so a 24-tick facet takes 8 ticks.
                    ground[plane] = Math.min(grade.grindTicks, ground[plane] + Math.max(1, Math.round(speed)));
                    if (cut(plane)) plane = -1; // facet done; the rest of this stroke scratches
                } else if (++scratch >= CRACK_TICKS) {
                    scratch = 0;
                    cracks++;
                }
            }
        }

        /**
         * Returns a copy, so callers cannot change the live progress.
         */
        public int[] groundCopy() {
            return Arrays.copyOf(ground, ground.length);
        }
    }
}
