package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The runes an Arc Spire takes. */
public enum SpireRune implements HolderRune {
    // Range.
    SHIFT("air_earth"),
    // Strike rate.
    MOTOR("metal_spark"),
    // Shows no amount.
    LENS("water_light"),
    // Extra forks of the bolt.
    CHAIN_LIGHTNING("spark_air"),
    // Extra brightness.
    FLASH("spark_light"),
    // Thrift.
    DAM("earth_water");

    /**
     * Must stay equal to the slot count given to RuneHolder.SPIRE.
     */
    public static final int SLOTS = 2;

    /** @formatter:off — the spire's reach and its pause between strikes, by strength. */
    private static final int[] RADIUS = {4, 5, 6, 7, 8};
    /**
     * Entries are in ticks, indexed by strength 0 to 4; a shorter pause means more frequent
     * strikes.
     */
    private static final int[] INTERVAL = {40, 30, 22, 15, 10};
    // Forks, brightness, and thrift, by strength.
    public static final int[] FORKS = {1, 2, 3, 4};
    public static final float[] BRIGHT = {0.30f, 0.50f, 0.75f, 1.00f};
    public static final float[] THRIFT = {0.20f, 0.35f, 0.50f, 0.60f};
    /** @formatter:on */

    private final ComplexRune rune;

    SpireRune(String key) {
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
    }

    @Override
    public ComplexRune rune() {
        return rune;
    }

    @Override
    public String prefix() {
        return "spire";
    }

    public static @Nullable SpireRune of(ComplexRune rune) {
        return HolderRune.find(SpireRune.values(), rune);
    }

    /** How far the spire reaches, for a {@code SHIFT} of {@code strength}. */
    public static int radius(int strength) {
        // Strengths outside 0–4 are pinned to the ends: radius(6) returns 8.
        return RADIUS[Mth.clamp(strength, 0, RADIUS.length - 1)];
    }

    /** The pause between strikes in ticks, for a {@code MOTOR} of {@code strength}. */
    public static int interval(int strength) {
        return INTERVAL[Mth.clamp(strength, 0, INTERVAL.length - 1)];
    }

    @Override
    public String amountText(int strength) {
        // Clamped to 1–4 to match the four-entry tables, so strength 0 displays as strength 1.
        int s = Mth.clamp(strength, 1, 4);
        return switch (this) {
            case SHIFT -> Integer.toString(radius(s));
            // Ticks are shown as seconds: strength 4 gives 10 / 20, shown as "0.50".
            case MOTOR -> String.format(Locale.ROOT, "%.2f", interval(s) / 20f);
            case LENS -> "";
            // Forks are added to the bolt, so strength 3 shows "+3".
            case CHAIN_LIGHTNING -> "+" + HolderRune.at(FORKS, s);
            case FLASH -> "+" + HolderRune.percent(HolderRune.at(BRIGHT, s));
            case DAM -> HolderRune.percent(HolderRune.at(THRIFT, s));
        };
    }
}
