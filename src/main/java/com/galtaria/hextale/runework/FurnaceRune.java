/*
 * Lists the runes the Furnace accepts, binds each to its complex rune by key when the enum
 * initializes, and formats the amount each shows at strengths clamped to 1..4. of passes the
 * constants to HolderRune.find, which returns the one holding the same rune instance, or null.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Runes that can be set into the Furnace.
 */
public enum FurnaceRune implements HolderRune {
	FORGE("metal_fire"),
	RADIANCE("life_light"),
	ETERNAL_FLAME("fire_light"),
	BELLOWS("air_fire"),
	REFORGING("fire_metal"),
	LENS("water_light");

	/** Rune slots on the Furnace. */
	public static final int SLOTS = 3;

	public static final float[] MORE_INGOTS = {0.15F, 0.25F, 0.35F, 0.45F};

	public static final float[] EXPERIENCE = {1.5F, 2F, 3F, 4F};

	public static final float[] FREE_FUEL = {0.15F, 0.25F, 0.35F, 0.45F};

	public static final float[] TOP_SPEED = {1.5F, 2F, 2.5F, 3F};

	public static final int[] INGOTS_BACK = {1, 2, 3, 4};

	private final ComplexRune rune;

	FurnaceRune(String key) {
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	@Override
	public String prefix() {
		return "furnace";
	}

	public static @Nullable FurnaceRune of(ComplexRune rune) {
		return HolderRune.find(values(), rune);
	}

	@Override
	public String amountText(int strength) {
		return switch (this) {
			case FORGE -> HolderRune.percent(HolderRune.at(MORE_INGOTS, Mth.clamp(strength, 1, 4)));
			case RADIANCE -> HolderRune.factor(HolderRune.at(EXPERIENCE, Mth.clamp(strength, 1, 4)));
			case ETERNAL_FLAME -> HolderRune.percent(HolderRune.at(FREE_FUEL, Mth.clamp(strength, 1, 4)));
			// BELLOWS here reads TOP_SPEED as a factor: strength 2 shows 2 and strength 3 shows
			// 2.5.
			case BELLOWS -> HolderRune.factor(HolderRune.at(TOP_SPEED, Mth.clamp(strength, 1, 4)));
			// REFORGING prints the integer as it is, so strength 4 reads 4.
			case REFORGING -> Integer.toString(HolderRune.at(INGOTS_BACK, Mth.clamp(strength, 1, 4)));
			// No amount to show.
			case LENS -> "";
		};
	}
}
