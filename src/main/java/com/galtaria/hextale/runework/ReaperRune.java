/*
 * Ties each reaper effect to a complex rune found by key. Radius and interval come from private
 * tables over strengths 0 to 4. The public tables over strengths 1 to 4 feed amountText, which
 * clamps the strength and formats each effect's value for tooltips.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

public enum ReaperRune implements HolderRune {
	SHIFT("air_earth"),
	MOTOR("metal_spark"),
	LENS("water_light"),
	FERTILITY("earth_life"),
	POLLEN("life_air"),
	PHOTOSYNTHESIS("light_life"),
	SPRING("life_water"),
	RADIANCE("life_light"),
	DAM("earth_water");

	public static final int SLOTS = 3;
	// Strengths 0 to 4.
	private static final int[] RADIUS = {4, 5, 6, 7, 8};
	private static final int[] INTERVAL = {16, 12, 9, 6, 4};
	// Strengths 1 to 4.
	public static final float[] BONEMEAL = {0.15F, 0.25F, 0.35F, 0.45F};
	public static final float[] MORE = {0.15F, 0.25F, 0.35F, 0.45F};
	public static final float[] GOLDEN = {0.01F, 0.02F, 0.03F, 0.04F};
	public static final float[] QUICKEN = {0.25F, 0.50F, 0.75F, 1.00F};
	public static final float[] EXPERIENCE = {0.25F, 0.40F, 0.55F, 0.70F};
	public static final float[] THRIFT = {0.20F, 0.35F, 0.50F, 0.60F};

	private final ComplexRune rune;

	ReaperRune(String key) {
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	@Override
	public String prefix() {
		return "reaper";
	}

	public static @Nullable ReaperRune of(ComplexRune rune) {
		return HolderRune.find(values(), rune);
	}

	public static int radius(int strength) {
		// Strength is clamped to 0..4, so the radius runs from 4 up to 8 and never beyond.
		return RADIUS[Mth.clamp(strength, 0, 4)];
	}

	public static int interval(int strength) {
		return INTERVAL[Mth.clamp(strength, 0, 4)];
	}

	@Override
	public String amountText(int strength) {
		// Clamped to 1..4, so strength 0 shows the rank-1 values.
		int rank = Mth.clamp(strength, 1, 4);
		return switch (this) {
			case SHIFT -> Integer.toString(radius(rank));
			// Converts ticks to seconds with two decimals in Locale.ROOT, so the separator is
			// always a dot: rank 1 gives 12 / 20 = "0.60" and rank 3 gives 6 / 20 = "0.30".
			case MOTOR -> String.format(Locale.ROOT, "%.2f", interval(rank) / 20F);
			case FERTILITY -> HolderRune.percent(HolderRune.at(BONEMEAL, rank));
			case POLLEN -> HolderRune.percent(HolderRune.at(MORE, rank));
			case PHOTOSYNTHESIS -> HolderRune.percent(HolderRune.at(GOLDEN, rank));
			case SPRING -> HolderRune.percent(HolderRune.at(QUICKEN, rank));
			case RADIANCE -> HolderRune.percent(HolderRune.at(EXPERIENCE, rank));
			case DAM -> HolderRune.percent(HolderRune.at(THRIFT, rank));
			// LENS has no amount of its own and shows empty text.
			case LENS -> "";
		};
	}
}
