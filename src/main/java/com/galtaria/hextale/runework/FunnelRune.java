/*
 * Lists the runes the Funnel accepts and formats each one's shown amount from tables indexed by
 * strength. SHIFT differs from the rest: its radius table has five entries, for strengths 0 to 4,
 * and is read through radius. The other runes use four-entry tables read through HolderRune.at.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Runes that can be set into the Funnel.
 */
public enum FunnelRune implements HolderRune {
	SHIFT("air_earth"),
	LENS("water_light"),
	RADIANCE("life_light"),
	SPOILS("earth_shadow"),
	ENGRAVING("light_metal"),
	DAM("earth_water");

	/** Rune slots on the Funnel. */
	public static final int SLOTS = 2;

	/** The Shift's reach, indexed by strength 0 to 4. */
	private static final int[] RADIUS = {4, 5, 6, 7, 8};

	/**
	 * Equals the last RADIUS entry, the reach at strength 4.
	 */
	public static final int MAX_RADIUS = 8;

	public static final float[] EXPERIENCE = {1.25F, 1.5F, 1.75F, 2F};

	public static final float[] MORE = {0.1F, 0.2F, 0.3F, 0.4F};

	public static final float[] HEAD = {0.01F, 0.02F, 0.03F, 0.04F};

	public static final float[] THRIFT = {0.2F, 0.35F, 0.5F, 0.6F};

	private final ComplexRune rune;

	FunnelRune(String key) {
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	@Override
	public String prefix() {
		return "funnel";
	}

	public static @Nullable FunnelRune of(ComplexRune rune) {
		return HolderRune.find(values(), rune);
	}

	/** The Shift's radius at a strength, clamped to 0..4. */
	public static int radius(int strength) {
		// Out-of-range strengths are clamped, so -1 gives 4 and 9 gives 8.
		return RADIUS[Mth.clamp(strength, 0, 4)];
	}

	@Override
	public String amountText(int strength) {
		return switch (this) {
			// Strength is clamped up to 1 first, so strength 0 shows 5 here even though radius(0)
			// is 4.
			case SHIFT -> Integer.toString(radius(Mth.clamp(strength, 1, 4)));
			case LENS -> "";
			case RADIANCE -> HolderRune.factor(HolderRune.at(EXPERIENCE, Mth.clamp(strength, 1, 4)));
			case SPOILS -> HolderRune.percent(HolderRune.at(MORE, Mth.clamp(strength, 1, 4)));
			// ENGRAVING at strength 1 reads 0.01, which percent shows as 1%.
			case ENGRAVING -> HolderRune.percent(HolderRune.at(HEAD, Mth.clamp(strength, 1, 4)));
			case DAM -> HolderRune.percent(HolderRune.at(THRIFT, Mth.clamp(strength, 1, 4)));
		};
	}
}
