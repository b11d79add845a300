package com.galtaria.hextale.runework;

import java.util.Locale;

/**
 * The pickaxe line: three tiers of one tool, each with its item id.
 */
public enum HextechPickaxe {
	HEXTECH("hextech_pickaxe"),
	REFINED("refined_hextech_pickaxe"),
	RADIANT("radiant_hextech_pickaxe");

	private final String id;

	HextechPickaxe(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	/** 1, 2, 3 in line order. */
	public int tier() {
		// Follows declaration order, so reordering the constants changes every tier.
		return ordinal() + 1;
	}

	public String key() {
		// REFINED gives "refined".
		return name().toLowerCase(Locale.ROOT);
	}
}
