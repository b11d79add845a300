/*
 * Ties each pylon effect to a complex rune and maps a strength to radius, range, interval and
 * amount through fixed tables; amountText formats those values for tooltips.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** Runes that can be seated in a pylon. */
public enum PylonRune implements HolderRune {
	SHIFT("air_earth"),
	MOTOR("metal_spark"),
	LIFT("air_metal"),
	LENS("water_light");

	public static final int SLOTS = 3;
	// Per-strength values, strengths 0 to 4.
	private static final int[] RADIUS = {6, 8, 10, 12, 16};
	private static final int[] RANGE = {8, 12, 16, 24, 32};
	private static final int[] INTERVAL = {30, 20, 12, 8, 4};
	private static final int[] AMOUNT = {8, 16, 32, 48, 64};

	private final ComplexRune rune;

	PylonRune(String key) {
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	public static @Nullable PylonRune of(ComplexRune rune) {
		// Linear identity search over all constants; returns null when no constant uses the rune.
		for (PylonRune value : values()) {
			if (value.rune == rune) {
				return value;
			}
		}
		return null;
	}

	public static int radius(int strength) {
		// Clamping to 0..4 means strength 0 gives 6 and anything above 4 gives 16.
		return RADIUS[Mth.clamp(strength, 0, 4)];
	}

	public static int range(int strength) {
		return RANGE[Mth.clamp(strength, 0, 4)];
	}

	public static int interval(int strength) {
		return INTERVAL[Mth.clamp(strength, 0, 4)];
	}

	public static int amount(int strength) {
		return AMOUNT[Mth.clamp(strength, 0, 4)];
	}

	@Override
	public String prefix() {
		return "pylon";
	}

	@Override
	public String amountText(int strength) {
		// Tooltips clamp to 1..4, unlike the tables' 0..4, so the strength-0 values never show
		// here.
		int rank = Mth.clamp(strength, 1, 4);
		return switch (this) {
			case SHIFT -> radius(rank) + " / " + range(rank);
			// The interval is divided by 20 ticks per second: rank 2 gives 12 / 20 = 0.6, shown as
			// "0.6".
			case MOTOR -> String.format(Locale.ROOT, "%.1f", interval(rank) / 20F);
			case LIFT -> Integer.toString(amount(rank));
			case LENS -> "";
		};
	}
}
