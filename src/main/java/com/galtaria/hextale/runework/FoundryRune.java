/*
 * Lists the runes the Foundry accepts, each bound during enum initialization to the complex rune
 * named by its key, and formats the amount each one shows. of returns the first constant holding
 * the same rune instance, or null if none does. amountText clamps strength to 1..4 and reads the
 * matching four-entry table.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Runes that can be set into the Foundry.
 */
public enum FoundryRune implements HolderRune {
	FORGE("metal_fire"),
	RADIANCE("life_light"),
	ETERNAL_FLAME("fire_light"),
	BELLOWS("air_fire"),
	TEMPERING("earth_fire"),
	SMELTING("fire_earth"),
	LENS("water_light");

	/** Rune slots on the Foundry. */
	public static final int SLOTS = 4;

	/**
	 * Read as a percent, so strength 1 gives 0.15, shown as 15%.
	 */
	public static final float[] MORE_INGOTS = {0.15F, 0.25F, 0.35F, 0.45F};

	public static final float[] EXPERIENCE = {1.5F, 2F, 3F, 4F};

	public static final float[] FREE_FIRE = {0.15F, 0.25F, 0.35F, 0.45F};

	public static final float[] HEATING = {2F, 3F, 4F, 5F};

	public static final float[] TOP_SPEED = {1.25F, 1.5F, 1.75F, 2F};

	public static final float[] NUGGET = {0.05F, 0.08F, 0.12F, 0.16F};

	private final ComplexRune rune;

	FoundryRune(String key) {
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	@Override
	public String prefix() {
		return "foundry";
	}

	public static @Nullable FoundryRune of(ComplexRune rune) {
		return HolderRune.find(values(), rune);
	}

	@Override
	public String amountText(int strength) {
		return switch (this) {
			// Percent tables show 0.15 as 15%, and factor tables show whole values without a
			// decimal. So BELLOWS at strength 3 reads 4, and TEMPERING at strength 2 reads 1.5.
			case FORGE -> HolderRune.percent(HolderRune.at(MORE_INGOTS, Mth.clamp(strength, 1, 4)));
			case RADIANCE -> HolderRune.factor(HolderRune.at(EXPERIENCE, Mth.clamp(strength, 1, 4)));
			case ETERNAL_FLAME -> HolderRune.percent(HolderRune.at(FREE_FIRE, Mth.clamp(strength, 1, 4)));
			case BELLOWS -> HolderRune.factor(HolderRune.at(HEATING, Mth.clamp(strength, 1, 4)));
			case TEMPERING -> HolderRune.factor(HolderRune.at(TOP_SPEED, Mth.clamp(strength, 1, 4)));
			case SMELTING -> HolderRune.percent(HolderRune.at(NUGGET, Mth.clamp(strength, 1, 4)));
			// No amount to show.
			case LENS -> "";
		};
	}
}
