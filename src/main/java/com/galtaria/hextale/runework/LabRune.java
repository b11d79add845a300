/*
 * Ties each lab effect to a complex rune found by key when the enum initializes, and turns the
 * per-strength tables into tooltip amount text.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** Runes that can be seated in a lab holder. */
public enum LabRune implements HolderRune {
	DAM("earth_water"),
	TEMPERING("earth_fire"),
	HASTE("spark_life"),
	RADIANCE("life_light"),
	HEAT_EATER("shadow_fire"),
	LENS("water_light");

	public static final int SLOTS = 3;

	// Per-strength values, strengths 1 to 4.
	public static final float[] FREE_DROP = {0.20f, 0.30f, 0.40f, 0.50f};
	public static final float[] CALMER = {0.80f, 0.65f, 0.50f, 0.40f};
	public static final float[] FASTER = {1.30f, 1.60f, 1.90f, 2.30f};
	public static final int[] EXPERIENCE = {4, 6, 9, 12};
	public static final float[] CAUGHT = {0.35f, 0.50f, 0.65f, 0.80f};

	private final ComplexRune rune;

	LabRune(String key) {
		// An unknown key throws during enum initialization, with the key as the exception message.
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	@Override
	public String prefix() {
		return "lab";
	}

	public static @Nullable LabRune of(ComplexRune rune) {
		return HolderRune.find(values(), rune);
	}

	@Override
	public String amountText(int strength) {
		// Strength is clamped to 1..4, so strength 0 shows the strength-1 value and strength 6
		// shows the strength-4 value.
		int rank = Mth.clamp(strength, 1, 4);
		return switch (this) {
			case DAM -> HolderRune.percent(HolderRune.at(FREE_DROP, rank));
			// CALMER holds multipliers, so the amount shown is the reduction: rank 2 gives 1 -
			// 0.65 = 0.35.
			case TEMPERING -> HolderRune.percent(1 - HolderRune.at(CALMER, rank));
			// FASTER holds multipliers, so rank 4 shows the gain 2.30 - 1, about 1.30.
			case HASTE -> HolderRune.percent(HolderRune.at(FASTER, rank) - 1);
			case RADIANCE -> Integer.toString(HolderRune.at(EXPERIENCE, rank));
			case HEAT_EATER -> HolderRune.percent(HolderRune.at(CAUGHT, rank));
			case LENS -> "";
		};
	}
}
