/*
 * Lists the battery's rune options, each bound at class load to the complex rune found by its key,
 * and turns a strength into display text from per-strength tuning tables; of maps a complex rune
 * back to its constant through HolderRune.find.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The battery's three fixed slots, each backed by a complex rune.
 */
public enum BatteryRune implements HolderRune {
    CACHE("earth_shadow"),
    CHAIN_LIGHTNING("spark_air"),
    DAM("earth_water"),
    LENS("water_light");

    public static final int SLOTS = 3;
    private final ComplexRune rune;

    BatteryRune(String key) {
        // requireNonNull fails with the key as its message on an unknown key, so one bad key
        // breaks initialising the whole enum.
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
    }

    @Override
    public ComplexRune rune() {return rune;}

    @Override
    public String prefix() {return "battery";}

    public static @Nullable BatteryRune of(ComplexRune r) {
        return HolderRune.find(values(), r);
    }

    // ===== Tuning tables, by strength =====

    /** Extra room fraction for CACHE. */
    public static final float[] ROOM = {0.25f, 0.5f, 0.75f, 1.0f};
    /** Chain reach in blocks. */
    public static final int[] REACH = {2, 4, 6, 8};
    /** Bonus fraction for DAM. */
    public static final float[] BONUS = {0.15f, 0.25f, 0.35f, 0.45f};

    @Override
    public String amountText(int strength) {
        // Clamped to 1..4, so strength 0 reads as 1 and 7 reads as 4.
        int level = Mth.clamp(strength, 1, 4);
        return switch (this) {
            case CACHE -> HolderRune.percent(HolderRune.at(ROOM, level));
            case CHAIN_LIGHTNING -> Integer.toString(HolderRune.at(REACH, level));
            case DAM -> HolderRune.percent(HolderRune.at(BONUS, level));
            case LENS -> "";
        };
    }
}
