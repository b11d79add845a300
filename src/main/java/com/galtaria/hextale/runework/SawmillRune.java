package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The runes a Hex Sawmill takes. */
public enum SawmillRune implements HolderRune {
    // Reach.
    SHIFT("air_earth"),
    // Speed.
    MOTOR("metal_spark"),
    // Shows no amount.
    LENS("water_light"),
    // Growth chance.
    GROWTH("life_earth"),
    // Leaf fortune.
    POLLEN("life_air"),
    // Extra logs.
    BLADES("metal_air"),
    // Golden chance.
    PHOTOSYNTHESIS("light_life"),
    // Shows no amount.
    HUSH("air_shadow"),
    // Thrift.
    DAM("earth_water");

    /**
     * Must stay equal to the slot count given to RuneHolder.SAWMILL.
     */
    public static final int SLOTS = 3;

    /** @formatter:off — the blade's reach and its pause between passes, by strength. */
    private static final int[] RADIUS = {6, 8, 10, 12, 14};
    /**
     * Five entries, indexed directly by strength 0 to 4, so index 0 applies when no rune is
     * carved. The values are in ticks.
     */
    private static final int[] INTERVAL = {60, 44, 32, 22, 14};

    // Growth, leaf fortune, extra logs, golden chance and thrift, by strength.
    public static final float[] GROW = {0.20f, 0.35f, 0.50f, 0.65f};
    public static final int[] LEAF_FORTUNE = {1, 2, 3, 4};
    public static final float[] MORE_LOGS = {0.10f, 0.20f, 0.30f, 0.40f};
    public static final float[] GOLDEN = {0.03f, 0.05f, 0.07f, 0.09f};
    public static final float[] THRIFT = {0.20f, 0.35f, 0.50f, 0.60f};
    /** @formatter:on */

    private final ComplexRune rune;

    SawmillRune(String key) {
        // An unknown key throws here while the enum is initialised, naming the missing key.
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
    }

    @Override
    public ComplexRune rune() {
        return rune;
    }

    @Override
    public String prefix() {
        return "sawmill";
    }

    public static @Nullable SawmillRune of(ComplexRune rune) {
        return HolderRune.find(SawmillRune.values(), rune);
    }

    /** How far the blade cuts, for a {@code SHIFT} of {@code strength}. */
    public static int radius(int strength) {
        // Out-of-range strengths are pinned to the table's ends: radius(9) returns 14, and
        // radius(-1) returns 6.
        return RADIUS[Mth.clamp(strength, 0, RADIUS.length - 1)];
    }

    /** The pause between passes in ticks, for a {@code MOTOR} of {@code strength}. */
    public static int interval(int strength) {
        return INTERVAL[Mth.clamp(strength, 0, INTERVAL.length - 1)];
    }

    @Override
    public String amountText(int strength) {
        // Tooltips always show a carved strength from 1 to 4, so strength 0 displays as strength
        // 1.
        int s = Mth.clamp(strength, 1, 4);
        return switch (this) {
            case SHIFT -> Integer.toString(radius(s));
            // Shows ticks as seconds at 20 per second, with a dot in every locale: strength 2
            // gives 32 / 20, shown as "1.60".
            case MOTOR -> String.format(Locale.ROOT, "%.2f", interval(s) / 20f);
            case LENS, HUSH -> "";
            case GROWTH -> HolderRune.percent(HolderRune.at(GROW, s));
            case POLLEN -> HolderRune.roman(HolderRune.at(LEAF_FORTUNE, s));
            case BLADES -> HolderRune.percent(HolderRune.at(MORE_LOGS, s));
            case PHOTOSYNTHESIS -> HolderRune.percent(HolderRune.at(GOLDEN, s));
            case DAM -> HolderRune.percent(HolderRune.at(THRIFT, s));
        };
    }
}
