package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The runes a Hextech Skypack takes. */
public enum SkypackRune implements HolderRune {
    // Climb thrust.
    MOTOR("metal_spark"),
    // Ignition kick.
    BELLOWS("air_fire"),
    // Thrift.
    DAM("earth_water"),
    // Fall cushion.
    BREATH("air_life"),
    // Fire immunity.
    FIREPROOFING("life_fire"),
    // Shows no amount.
    LENS("water_light");

    /**
     * Must stay equal to the slot count given to RuneHolder.SKYPACK.
     */
    public static final int SLOTS = 3;

    /** @formatter:off — the climb rate and the ignition kick, by strength. */
    private static final float[] THRUST = {1.3f, 1.5f, 1.7f, 1.9f, 2.1f};
    private static final float[] KICK = {0.35f, 0.70f, 1.0f, 1.3f, 1.6f};
    // Thrift, fall cushion, and ticks of fire immunity.
    public static final float[] THRIFT = {0.20f, 0.35f, 0.50f, 0.60f};
    public static final float[] CUSHION = {0.25f, 0.50f, 0.75f, 1.00f};
    /**
     * Values are in ticks and are shown through HolderRune.seconds.
     */
    public static final int[] FIRE_TICKS = {100, 140, 180, 220};
    /** @formatter:on */

    private final ComplexRune rune;

    SkypackRune(String key) {
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
    }

    @Override
    public ComplexRune rune() {
        return rune;
    }

    @Override
    public String prefix() {
        return "skypack";
    }

    public static @Nullable SkypackRune of(ComplexRune rune) {
        return HolderRune.find(SkypackRune.values(), rune);
    }

    /** The climb rate, for a {@code MOTOR} of {@code strength}. */
    public static float thrust(int strength) {
        return THRUST[Mth.clamp(strength, 0, THRUST.length - 1)];
    }

    /** The ignition kick, for a {@code BELLOWS} of {@code strength}. */
    public static float kick(int strength) {
        return KICK[Mth.clamp(strength, 0, KICK.length - 1)];
    }

    @Override
    public String amountText(int strength) {
        // Clamped to 1–4 because the four-entry tables hold only carved strengths.
        int s = Mth.clamp(strength, 1, 4);
        return switch (this) {
            // Shown as the gain over the uncarved rate: strength 2 gives 1.7 / 1.3 − 1 ≈ 0.31.
            case MOTOR -> HolderRune.percent(thrust(s) / thrust(0) - 1f);
            // Shown as a multiple of the uncarved kick: strength 4 gives 1.6 / 0.35 ≈ 4.57.
            case BELLOWS -> HolderRune.factor(kick(s) / kick(0));
            case DAM -> HolderRune.percent(HolderRune.at(THRIFT, s));
            case BREATH -> HolderRune.percent(HolderRune.at(CUSHION, s));
            case FIREPROOFING -> HolderRune.seconds(HolderRune.at(FIRE_TICKS, s));
            case LENS -> "";
        };
    }
}
