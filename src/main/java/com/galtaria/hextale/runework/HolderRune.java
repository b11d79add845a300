package com.galtaria.hextale.runework;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.rune.ComplexRune;

import java.util.Locale;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * A rune as set into a holder: its complex rune, translation keys, cost and the shown amount per strength.
 */
public interface HolderRune {
	/** Essence in mB per star, indexed by the rune's research chapter. */
	int[] MB_PER_STAR = {12, 18, 24};

	ComplexRune rune();

	/** The constant's name, used in the translation keys. */
	String name();

	/** The translation prefix of this family: {@code "clothes"}, {@code "foundry"}, {@code "funnel"}, {@code "furnace"}. */
	String prefix();

	/** The amount shown for a given strength. */
	String amountText(int strength);

	default String descriptionKey() {
		return prefix() + "_rune.hextale." + name().toLowerCase(Locale.ROOT) + ".desc";
	}

	default String valueKey() {
		return prefix() + "_rune.hextale." + name().toLowerCase(Locale.ROOT) + ".value";
	}

	default EssenceMix cost(int stars) {
		ComplexRune rune = rune();
		// The chapter must be 1 to 3 or the index is out of range; chapter 2 at 3 stars costs 18 *
		// 3 = 54 mB.
		return EssenceMix.ofRune(rune, MB_PER_STAR[ResearchBook.chapter(rune) - 1] * stars);
	}

	static float at(float[] by, int strength) {
		// Strengths below 1 read the first entry and above 4 the last, so every table needs at
		// least four entries.
		return by[Mth.clamp(strength, 1, 4) - 1];
	}

	static int at(int[] by, int strength) {
		return by[Mth.clamp(strength, 1, 4) - 1];
	}

	static String percent(float amount) {
		// Rounded to a tenth first, so float noise counts as whole: 0.30F * 100 is 30.000002, and
		// 1 - 0.80F is 0.19999999.
		float shown = Math.round(amount * 1000F) / 10F;
		// Whole percents drop decimals: 0.25 shows "25%", while a fraction shows one decimal, as
		// in "11.9%".
		String text = shown == Math.round(shown) ? Integer.toString(Math.round(shown)) : String.format(Locale.ROOT, "%.1f", shown);
		return text + "%";
	}

	static String factor(float value) {
		return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
	}

	static String seconds(int ticks) {
		// 20 ticks a second: 300 ticks shows "15".
		return factor(ticks / 20F);
	}

	static String roman(int level) {
		// Levels outside 1 to 4 fall back to plain digits.
		return switch (level) {
			case 1 -> "I";
			case 2 -> "II";
			case 3 -> "III";
			case 4 -> "IV";
			default -> Integer.toString(level);
		};
	}

	/** Shared by the holders' {@code of(ComplexRune)}: scan an order for its rune. */
	static <R extends HolderRune> @Nullable R find(R[] runes, ComplexRune rune) {
		for (R r : runes) {
			// Compared by identity; the first match in the array's order wins.
			if (r.rune() == rune) {
				return r;
			}
		}
		return null;
	}
}
