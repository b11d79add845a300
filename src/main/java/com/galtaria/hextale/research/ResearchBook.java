package com.galtaria.hextale.research;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Groups the complex runes into chapters: the first rune and its first ring are chapter 1,
 * runes acting with shadow or spark or targeting shadow are chapter 3, all others chapter 2.
 */
public final class ResearchBook {

    private ResearchBook() {}

    /** The first rune of the book. */
    public static final ComplexRune FIRST = Objects.requireNonNull(ComplexRunes.byKey("fire_earth"));

    /** Further runes of chapter 1. */
    public static final List<ComplexRune> FIRST_RING = Stream.of("water_light", "light_earth", "water_earth", "earth_spark", "earth_fire")
            .map(ComplexRunes::byKey).toList();

    /** The chapter a rune appears in: 1, 2 or 3. */
    public static int chapter(ComplexRune rune) {
        // Identity comparison; the ring checks come first, so a ring rune stays in chapter 1 even
        // if it matches the chapter-3 rule.
        if (rune == FIRST) return 1;
        if (FIRST_RING.contains(rune)) return 1;

        var action = rune.action();
        return action == Essence.SHADOW || action == Essence.SPARK || rune.target() == Essence.SHADOW ? 3 : 2;
    }

    /** All runes of one chapter, in the order of {@link ComplexRunes#all()}. */
    public static List<ComplexRune> runes(int chapter) {
        // Chapters are recomputed on every call; the order follows ComplexRunes.all().
        return ComplexRunes.all().stream().filter(rune -> chapter(rune) == chapter).toList();
    }
}
