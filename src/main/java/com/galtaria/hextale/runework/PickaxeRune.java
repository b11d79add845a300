/*
 * Ties each pickaxe effect to a complex rune found by key and to an optional clash group, and
 * hands tooltip amounts to PickaxeEffects.amount. Runes in the same non-null group clash with each
 * other, and runes in the POWER group also count as active.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

public enum PickaxeRune implements HolderRune {
	SMELTING("fire_earth", null),
	TEMPERING("earth_fire", null),
	EROSION("water_earth", Clash.SHAPE),
	INSIGHT("light_earth", Clash.POWER),
	LENS("water_light", null),
	DRILL("metal_earth", Clash.SHAPE),
	FORGE("metal_fire", null),
	GEMSTONE("earth_light", null),
	MOTOR("metal_spark", null),
	MAGNET("spark_metal", null),
	CACHE("earth_shadow", null),
	PASSAGE("shadow_earth", Clash.POWER),
	QUAKE("spark_earth", Clash.POWER),
	HASTE("spark_life", null),
	FERTILITY("earth_life", null),
	RADIANCE("life_light", null),
	BREATH("air_life", null),
	BANISHING("light_shadow", null),
	FIREPROOFING("life_fire", null),
	ETERNAL_FLAME("fire_light", null),
	MENDING("life_metal", null);

	/**
	 * SHAPE holds EROSION and DRILL; POWER holds INSIGHT, PASSAGE and QUAKE.
	 */
	public enum Clash { SHAPE, POWER }

	private final ComplexRune rune;
	/**
	 * Null means the rune clashes with nothing.
	 */
	private final @Nullable Clash clash;

	PickaxeRune(String key, @Nullable Clash clash) {
		this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
		this.clash = clash;
	}

	@Override
	public ComplexRune rune() {
		return rune;
	}

	public @Nullable Clash clash() {
		return clash;
	}

	@Override
	public String prefix() {
		return "pickaxe";
	}

	@Override
	public String amountText(int strength) {
		return PickaxeEffects.amount(this, strength);
	}

	/** Whether this rune belongs to the power clash group. */
	public boolean active() {
		return clash == Clash.POWER;
	}

	/** Whether the other, different rune shares this rune's clash group. */
	public boolean clashes(PickaxeRune other) {
		// DRILL and EROSION clash, DRILL does not clash with itself, and a rune with a null group
		// clashes with none.
		return other != this && clash != null && clash == other.clash;
	}

	/**
	 * Looks the rune up through HolderRune.find over all constants; the result may be null.
	 */
	public static @Nullable PickaxeRune of(ComplexRune rune) {
		return HolderRune.find(values(), rune);
	}
}
