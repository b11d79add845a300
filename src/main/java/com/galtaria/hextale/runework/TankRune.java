/*
 * Links each tank rune to its ComplexRune, which is looked up by key when the enum loads. It also
 * turns a rune strength into the text shown for that rune's effect. Every per-strength array has
 * four entries, and amountText clamps the strength to 1..4 before choosing an array by constant.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** Runes for the tank holder and their numbers per strength. */
public enum TankRune implements HolderRune {
    SPRING("life_water"),
    HASTE("spark_life"),
    DAM("earth_water"),
    HEALING("water_life"),
    RADIANCE("life_light"),
    LENS("water_light");

    public static final int SLOTS = 3;
    public static final float[] MORE_SLIME = {0.20F, 0.35F, 0.50F, 0.65F};
    public static final float[] SOONER = {0.80F, 0.65F, 0.50F, 0.40F}; // fraction of the time left
    public static final float[] MEAL_SPARED = {0.20F, 0.33F, 0.46F, 0.60F};
    public static final int[] HEALING_TICKS = {100, 140, 180, 240};
    public static final double HEALING_RADIUS = 6;
    public static final int[] EXPERIENCE = {1, 2, 3, 4};

    private final ComplexRune rune;

    /**
     * If the key lookup yields null, requireNonNull throws with the key as its message, and the
     * whole enum then fails to initialize.
     */
    TankRune(String key) { this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key); }

    @Override
    public ComplexRune rune() { return rune; }

    @Override
    public String prefix() { return "tank"; }

    public static @Nullable TankRune of(ComplexRune rune) { return HolderRune.find(values(), rune); }

    @Override
    public String amountText(int strength) {
        // Out-of-range strengths are pinned, so 0 or a negative value reads as strength 1 and 7
        // reads as 4.
        int i = Mth.clamp(strength, 1, 4);
        return switch (this) {
            case SPRING -> HolderRune.percent(HolderRune.at(MORE_SLIME, i));
            // SOONER holds the fraction of time left, so it is inverted to show the time saved:
            // strength 2 passes 1 - 0.65 = 0.35.
            case HASTE -> HolderRune.percent(1F - HolderRune.at(SOONER, i));
            case DAM -> HolderRune.percent(HolderRune.at(MEAL_SPARED, i));
            case HEALING -> HolderRune.seconds(HolderRune.at(HEALING_TICKS, i));
            case RADIANCE -> Integer.toString(HolderRune.at(EXPERIENCE, i));
            // LENS has no number, so its amount text is empty.
            case LENS -> "";
        };
    }
}
