package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The runes a Chem Still takes. */
public enum StillRune implements HolderRune {
    // Chance of a second vial.
    STEAM("fire_water"),
    // Faster brewing.
    HASTE("spark_life"),
    // More XP.
    RADIANCE("life_light"),
    // Chance of a crystal.
    PURIFICATION("light_water"),
    // Shows no amount.
    LENS("water_light");

    /**
     * Must stay equal to the slot count given to RuneHolder.STILL.
     */
    public static final int SLOTS = 3;

    /** @formatter:off — second-vial chance, share of the brewing time, experience, crystal chance, by strength. */
    public static final float[] SECOND_VIAL = {0.15f, 0.25f, 0.35f, 0.45f};
    /**
     * This is the share of brewing time that remains, so lower values brew faster.
     */
    public static final float[] FASTER = {0.80f, 0.65f, 0.50f, 0.40f};
    public static final int[] EXPERIENCE = {2, 3, 4, 6};
    public static final float[] CRYSTAL = {0.04f, 0.07f, 0.10f, 0.14f};
    /** @formatter:on */

    private final ComplexRune rune;

    StillRune(String key) {
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
    }

    @Override
    public ComplexRune rune() {
        return rune;
    }

    @Override
    public String prefix() {
        return "still";
    }

    public static @Nullable StillRune of(ComplexRune rune) {
        return HolderRune.find(StillRune.values(), rune);
    }

    @Override
    public String amountText(int strength) {
        // Clamped to 1–4 to fit the four-entry tables, so strength 0 displays as strength 1.
        int s = Mth.clamp(strength, 1, 4);
        return switch (this) {
            case STEAM -> HolderRune.percent(HolderRune.at(SECOND_VIAL, s));
            // The tooltip shows time saved rather than time left: strength 2 gives 1 − 0.65 =
            // 0.35.
            case HASTE -> HolderRune.percent(1f - HolderRune.at(FASTER, s));
            // Experience is a whole number and is printed as is, with no percent.
            case RADIANCE -> Integer.toString(HolderRune.at(EXPERIENCE, s));
            case PURIFICATION -> HolderRune.percent(HolderRune.at(CRYSTAL, s));
            case LENS -> "";
        };
    }
}
