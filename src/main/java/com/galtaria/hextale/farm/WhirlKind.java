package com.galtaria.hextale.farm;

/**
 * What a whirl goes out to take. The ordinal is what saves and {@code WhirlPayload} carry, so new
 * kinds go at the end.
 */
public enum WhirlKind {
    /** A grown crop, cut back to a seedling where it stands. */
    CROP(10),
    /** A melon or pumpkin beside its stem, carried up whole and broken. */
    GOURD(24),
    /** A cane or cactus column, taken down to its root. */
    STALK(20);

    private static final WhirlKind[] VALUES = values();

    private final int work;

    WhirlKind(int work) {
        this.work = work;
    }

    /** Ticks the whirl spends on its target after arriving, before the harvest lands. */
    public int work() {
        return work;
    }

    /** Whether the whirl takes its target out of the world on arrival and carries it. */
    public boolean lifts() {
        return this != CROP;
    }

    /** The kind with this ordinal; an unknown one reads as a plain crop, which lifts nothing. */
    public static WhirlKind byIndex(int index) {
        return index >= 0 && index < VALUES.length ? VALUES[index] : CROP;
    }
}
