/*
 * Maps each worn rune to one clothing piece and one complex rune, and turns a strength into the
 * text shown for its effect. Each constant looks up its rune by key while the enum initializes.
 * The tables below hold four values each, for strengths 1 to 4, and are read through
 * HolderRune.at, which clamps any other strength into that range. The lookups of and on search the
 * constants in declaration order, and amountText picks the table and the format for each constant.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Arrays;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Runes worn on clothes. Each kind belongs to exactly one piece and is backed by one complex rune.
 */
public enum ClothesRune implements HolderRune {
	HOOD_BANISHING(Piece.HOOD, "light_shadow"),
	HOOD_RADIANCE(Piece.HOOD, "life_light"),
	HOOD_BREATH(Piece.HOOD, "air_life"),
	HOOD_PURIFICATION(Piece.HOOD, "light_water"),
	ROBE_MENDING(Piece.ROBE, "life_metal"),
	ROBE_HEALING(Piece.ROBE, "water_life"),
	ROBE_FIREPROOFING(Piece.ROBE, "life_fire"),
	ROBE_MIRROR(Piece.ROBE, "metal_light"),
	TROUSERS_HASTE(Piece.TROUSERS, "spark_life"),
	TROUSERS_WINDMILL(Piece.TROUSERS, "air_spark"),
	TROUSERS_GRAVITY(Piece.TROUSERS, "earth_air"),
	TROUSERS_SHIFT(Piece.TROUSERS, "air_earth"),
	BOOTS_LIFT(Piece.BOOTS, "air_metal"),
	BOOTS_PUMP(Piece.BOOTS, "air_water"),
	BOOTS_POLLEN(Piece.BOOTS, "life_air"),
	BOOTS_QUENCHING(Piece.BOOTS, "water_fire");

	/** Every piece holds one rune slot. */
	public static final int SLOTS = 1;

	/** Night sight duration in ticks. */
	public static final int[] NIGHT_SIGHT = {200, 300, 400, 600};

	/**
	 * HOOD_RADIANCE shows this as a percent, so strength 3 gives 0.75, shown as 75%.
	 */
	public static final float[] MORE_XP = {0.25F, 0.5F, 0.75F, 1F};

	/** Share of the drowning-air sip kept. */
	public static final float[] KEEP_AIR = {0.25F, 0.4F, 0.55F, 0.7F};

	public static final int[] MEND = {1, 2, 3, 4};

	public static final float[] REGEN_CHANCE = {0.15F, 0.2F, 0.25F, 0.3F};

	public static final int[] FIRE_SHIELD = {100, 160, 220, 280};

	public static final float[] SPEED = {0.05F, 0.08F, 0.11F, 0.14F};

	public static final float[] JUMP = {0.05F, 0.08F, 0.11F, 0.14F};

	public static final float[] STEADY = {0.2F, 0.35F, 0.5F, 0.65F};

	public static final float[] CUSHION = {0.25F, 0.4F, 0.55F, 0.7F};

	public static final float[] SWIM = {0.25F, 0.5F, 0.75F, 1F};

	public static final float[] POLLEN = {0.12F, 0.18F, 0.24F, 0.3F};

	public static final float[] PURIFY = {0.1F, 0.15F, 0.2F, 0.25F};

	/** Chance to return the blow when struck, and the strength it returns at. */
	public static final float[] MIRROR_CHANCE = {0.15F, 0.2F, 0.25F, 0.3F};

	/**
	 * amountText does not read this table: the ROBE_MIRROR text shows only MIRROR_CHANCE.
	 */
	public static final float[] MIRROR_DAMAGE = {2F, 3F, 4F, 5F};

	public static final float[] STEP = {0.5F, 0.6F, 0.8F, 1F};

	/**
	 * Strengths 3 and 4 share 1F, so BOOTS_QUENCHING shows 100% for both.
	 */
	public static final float[] COOL_FEET = {0.5F, 0.75F, 1F, 1F};

	/** Where a rune is worn. */
	public enum Piece {
		HOOD,
		ROBE,
		TROUSERS,
		BOOTS
	}

	private final Piece piece;

	private final ComplexRune rune;

	ClothesRune(Piece piece, String key) {
		this.piece = piece;
		// requireNonNull throws, with the key as its message, when byKey gives null. This happens
		// during enum initialization, so one bad key stops every constant from loading.
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
	}

	public Piece piece() {
		return piece;
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	@Override
	public String prefix() {
		return "clothes";
	}

	/**
	 * Matches both the piece and the exact rune instance. Returns null when the rune belongs to
	 * another piece, for example ROBE_MENDING's life_metal rune looked up on HOOD.
	 */
	public static @Nullable ClothesRune of(Piece piece, ComplexRune rune) {
		for (ClothesRune r : values()) {
			if (r.piece == piece && r.rune == rune) {
				return r;
			}
		}
		return null;
	}

	/** Every rune this piece can hold, in order. */
	public static ClothesRune[] on(Piece piece) {
		// Builds a new array on each call, in declaration order, so HOOD yields BANISHING,
		// RADIANCE, BREATH and PURIFICATION.
		return Arrays.stream(values()).filter(r -> r.piece == piece).toArray(ClothesRune[]::new);
	}

	@Override
	public String amountText(int strength) {
		// The switch names every constant and has no default, so a new constant will not compile
		// until it gets a case. Ticks become seconds by dividing by 20, so HOOD_BANISHING at
		// strength 4 reads 600 / 20, shown as 30.
		return switch (this) {
			case HOOD_BANISHING -> HolderRune.seconds(HolderRune.at(NIGHT_SIGHT, strength));
			case HOOD_RADIANCE -> HolderRune.percent(HolderRune.at(MORE_XP, strength));
			case HOOD_BREATH -> HolderRune.percent(HolderRune.at(KEEP_AIR, strength));
			case HOOD_PURIFICATION -> HolderRune.percent(HolderRune.at(PURIFY, strength));
			case ROBE_MENDING -> Integer.toString(HolderRune.at(MEND, strength));
			case ROBE_HEALING -> HolderRune.percent(HolderRune.at(REGEN_CHANCE, strength));
			case ROBE_FIREPROOFING -> HolderRune.seconds(HolderRune.at(FIRE_SHIELD, strength));
			case ROBE_MIRROR -> HolderRune.percent(HolderRune.at(MIRROR_CHANCE, strength));
			case TROUSERS_HASTE -> HolderRune.percent(HolderRune.at(SPEED, strength));
			// Strength 2 gives 0.08 / 0.42 ≈ 0.1905, which percent rounds to 19%; strength 1 gives
			// 11.9%.
			case TROUSERS_WINDMILL -> HolderRune.percent(HolderRune.at(JUMP, strength) / 0.42F); // as a share of the base jump velocity
			case TROUSERS_GRAVITY -> HolderRune.percent(HolderRune.at(STEADY, strength));
			// Shown as a plain factor: strength 2 reads 0.6 and strength 4 reads 1.
			case TROUSERS_SHIFT -> HolderRune.factor(HolderRune.at(STEP, strength));
			case BOOTS_LIFT -> HolderRune.percent(HolderRune.at(CUSHION, strength));
			case BOOTS_PUMP -> HolderRune.percent(HolderRune.at(SWIM, strength));
			case BOOTS_POLLEN -> HolderRune.percent(HolderRune.at(POLLEN, strength));
			case BOOTS_QUENCHING -> HolderRune.percent(HolderRune.at(COOL_FEET, strength));
		};
	}
}
