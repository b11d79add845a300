package com.galtaria.hextale.thevoid;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The general kind of silhouette a void has.
 *
 * <p>{@link #BREACH} is the only shape that lies flat.
 */
public enum VoidShape {

    /** A solid figure. */
    GATE("gate", 2.6f, 5.0f, false, 0.80f, 0.30f),
    /** A wide, bright-cored eye. */
    EYE("eye", 2.2f, 4.6f, false, 0.95f, 1.00f),
    /** A narrow vertical cut. */
    SLIT("slit", 2.0f, 4.2f, false, 0.32f, 0.50f),
    /** A core with several pieces around it. */
    SCATTER("scatter", 2.4f, 4.6f, false, 1.00f, 0.40f),
    /** Lying in the world. */
    BREACH("breach", 2.6f, 6.0f, true, 0.75f, 0.60f);

    /**
     * id is the key for byId and the translation key. The ordinal salts the layout seed and the
     * cache key, so reordering constants changes every layout for a stored seed.
     */
    private final String id;
    private final float minSize;
    private final float maxSize;
    private final boolean lying;
    /** Width : height of the silhouette. >1 is wider than tall, <1 taller than wide. */
    private final float aspect;
    /** Brightness of the core inside the dark. */
    private final float core;

    VoidShape(final String id, final float minSize, final float maxSize,
              final boolean lying, final float aspect, final float core) {
        this.id = id;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.lying = lying;
        this.aspect = aspect;
        this.core = core;
    }

    public String id() {
        return this.id;
    }

    public String translationKey() {
        return "void_shape.hextale." + this.id;
    }

    public boolean lying() {
        return this.lying;
    }

    public float aspect() {
        return this.aspect;
    }

    public float core() {
        return this.core;
    }

    /** A size in this shape's range, favouring the small end. */
    public float randomSize(final RandomSource random) {
        // bias toward the minimum
        final float t = random.nextFloat();
        // t = 0.5 lands a quarter of the way: GATE gives 3.2.
        return Mth.lerp(t * t, this.minSize, this.maxSize);
    }

    public static VoidShape byId(final String id) {
        for (final VoidShape s : VoidShape.values()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        // Unknown ids fall back to GATE.
        return GATE;
    }

    public static VoidShape byOrdinal(final int ordinal) {
        final VoidShape[] all = VoidShape.values();
        // Any int wraps, negatives included: -1 gives BREACH, 5 gives GATE.
        return all[Math.floorMod(ordinal, all.length)];
    }
}
