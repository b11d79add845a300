/*
 * Lists the brazier's rune options, each bound at class load to the complex rune found by its key,
 * and turns a strength into display text from the tuning tables below; of maps a complex rune back
 * to its constant through HolderRune.find.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The brazier's three fixed slots, each backed by a complex rune.
 */
public enum BrazierRune implements HolderRune {
    SHIFT("air_earth"),
    POLLEN("life_air"),
    HEALING("water_life"),
    ETERNAL_FLAME("fire_light"),
    LENS("water_light");

    public static final int SLOTS = 3;
    private final ComplexRune rune;

    BrazierRune(String key) {
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
    }

    @Override
    public ComplexRune rune() {return rune;}

    @Override
    public String prefix() {return "brazier";}

    public static @Nullable BrazierRune of(ComplexRune r) {
        return HolderRune.find(values(), r);
    }

    // ===== Tuning tables, by strength =====

    /** Radius in blocks, indexed directly by strength. */
    public static final int[] RADIUS = {4, 5, 6, 7, 9};
    /** Bloom chance. */
    public static final float[] BLOOM = {0.08f, 0.14f, 0.20f, 0.28f};
    /** Healing duration in ticks. */
    public static final int[] HEALING_TICKS = {100, 140, 180, 240};
    /** Extra burn time fraction. */
    public static final float[] LONGER_BURN = {0.15f, 0.25f, 0.35f, 0.45f};

    @Override
    public String amountText(int strength) {
        int level = Mth.clamp(strength, 1, 4);
        return switch (this) {
            // Unlike the other cases, this indexes RADIUS directly with the clamped level, so only
            // entries 1 to 4 are read: strength 1 or less shows 5, strength 4 or more shows 9, and
            // the first entry, 4, is never reached here.
            case SHIFT -> Integer.toString(RADIUS[level]);
            case POLLEN -> HolderRune.percent(HolderRune.at(BLOOM, level));
            case HEALING -> HolderRune.seconds(HolderRune.at(HEALING_TICKS, level));
            case ETERNAL_FLAME -> HolderRune.percent(HolderRune.at(LONGER_BURN, level));
            case LENS -> "";
        };
    }
}
