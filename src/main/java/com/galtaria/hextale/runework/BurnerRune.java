/*
 * Lists the burner's rune options, each bound at class load to the complex rune found by its key,
 * and turns a strength into display text from the tuning tables; of maps a complex rune back to
 * its constant through HolderRune.find.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The burner's three fixed slots, each backed by a complex rune.
 */
public enum BurnerRune implements HolderRune {
    ETERNAL_FLAME("fire_light"),
    STEAM("fire_water"),
    RADIANCE("life_light"),
    FIREPROOFING("life_fire"),
    LENS("water_light");

    public static final int SLOTS = 3;
    private final ComplexRune rune;

    BurnerRune(String key) {
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
    }

    @Override
    public ComplexRune rune() {return rune;}

    @Override
    public String prefix() {return "burner";}

    public static @Nullable BurnerRune of(ComplexRune r) {
        return HolderRune.find(values(), r);
    }

    // ===== Tuning tables, by strength =====

    /** Extra burn time fraction. */
    public static final float[] LONGER_BURN = {0.15f, 0.25f, 0.35f, 0.45f};
    /** Extra dose fraction. */
    public static final float[] MORE_DOSES = {0.20f, 0.35f, 0.50f, 0.65f};
    /** Experience amount. */
    public static final int[] EXPERIENCE = {2, 3, 5, 7};
    /** Warmth duration in ticks. */
    public static final int[] WARMTH_TICKS = {200, 300, 400, 500};

    /** Warmth radius in blocks. */
    public static final double WARMTH_RADIUS = 4.0;

    @Override
    public String amountText(int strength) {
        // Strength is clamped to 1..4 first, so 0 reads the same as 1 and 9 the same as 4.
        int level = Mth.clamp(strength, 1, 4);
        return switch (this) {
            case ETERNAL_FLAME -> HolderRune.percent(HolderRune.at(LONGER_BURN, level));
            case STEAM -> HolderRune.percent(HolderRune.at(MORE_DOSES, level));
            case RADIANCE -> Integer.toString(HolderRune.at(EXPERIENCE, level));
            // FIREPROOFING shows its WARMTH_TICKS duration through HolderRune.seconds;
            // WARMTH_RADIUS plays no part in this text.
            case FIREPROOFING -> HolderRune.seconds(HolderRune.at(WARMTH_TICKS, level));
            // LENS has no tuned amount, so it shows an empty string.
            case LENS -> "";
        };
    }
}
