/*
 * Links each tool rune to a ComplexRune and to the tools (axe, shovel, sword) it can sit on, and
 * formats the effect amount for a strength. A rune is resolved from a tool and a ComplexRune
 * together, because one ComplexRune can stand for different runes on different tools. The public
 * arrays hold four values each and are read through the clamped strength in amountText.
 */
package com.galtaria.hextale.runework;

import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** Runes set into tools: axe / shovel / sword behaviour and numbers. */
public enum ToolRune implements HolderRune {
    // Shared between tools.
    LENS("water_light", Tool.AXE, Tool.SHOVEL, Tool.SWORD),
    /**
     * MENDING and HASTE are matched on several tools through the same entry, so the tool check in
     * of() accepts any listed tool.
     */
    MENDING("life_metal", Tool.AXE, Tool.SHOVEL, Tool.SWORD),
    HASTE("spark_life", Tool.AXE, Tool.SHOVEL),

    // Axe.
    GRAVITY("earth_air", Tool.AXE),
    GROWTH("life_earth", Tool.AXE),
    POLLEN("life_air", Tool.AXE),
    CORROSION("water_metal", Tool.AXE),

    // Shovel.
    CACHE("earth_shadow", Tool.SHOVEL),
    EROSION("water_earth", Tool.SHOVEL),
    FERTILITY("earth_life", Tool.SHOVEL),

    // Sword.
    WITHERING("shadow_life", Tool.SWORD),
    CHAIN_LIGHTNING("spark_air", Tool.SWORD),
    /**
     * SPOILS uses the same key as CACHE, and only the tool tells them apart: on a shovel of()
     * returns CACHE, on a sword SPOILS.
     */
    SPOILS("earth_shadow", Tool.SWORD),
    RADIANCE("life_light", Tool.SWORD),
    BELLOWS("air_fire", Tool.SWORD),
    FLASH("spark_light", Tool.SWORD),
    ENGRAVING("light_metal", Tool.SWORD);

    public enum Tool { AXE, SHOVEL, SWORD }

    public static final float[] HASTE_CHANCE = {0.04F, 0.07F, 0.10F, 0.13F};
    public static final int HASTE_TICKS = 160;
    public static final float[] MEND = {0.10F, 0.18F, 0.25F, 0.32F};
    public static final int[] TREE = {32, 64, 128, 256};
    public static final float[] FREE_SAPLING = {0.25F, 0.50F, 0.75F, 1F};
    public static final int[] LEAF_FORTUNE = {1, 2, 3, 4};
    public static final float[] CORRODE = {0.10F, 0.18F, 0.25F, 0.32F};
    public static final float[] TREASURE = {0.020F, 0.035F, 0.050F, 0.065F};
    public static final float[] SEEDS = {0.05F, 0.08F, 0.11F, 0.14F};
    public static final float[] HEAL_CHANCE = {0.10F, 0.15F, 0.20F, 0.25F};
    public static final int[] HEAL = {2, 2, 3, 4};
    public static final float[] ARC_CHANCE = {0.10F, 0.15F, 0.20F, 0.25F};
    public static final int[] ARC_TARGETS = {2, 3, 4, 5};
    public static final float[] ARC_DAMAGE = {3F, 4F, 5F, 6F};
    public static final int[] LOOTING = {1, 2, 3, 4};
    public static final float[] EXPERIENCE = {1.5F, 2F, 2.5F, 3F};
    public static final float[] RAGE = {0.20F, 0.30F, 0.40F, 0.50F};
    public static final int[] RAGE_TICKS = {120, 160, 200, 240};
    public static final float[] FIRST_STRIKE = {0.30F, 0.50F, 0.75F, 1F};
    public static final float[] HEAD = {0.010F, 0.020F, 0.030F, 0.040F};

    private final ComplexRune rune;
    /**
     * Holds the varargs array given to the constructor, which lists the tools this rune may be set
     * into.
     */
    private final Tool[] tools;

    ToolRune(String key, Tool... tools) {
        this.rune = Objects.requireNonNull(ComplexRunes.byKey(key), key);
        this.tools = tools;
    }

    @Override
    public ComplexRune rune() { return rune; }

    @Override
    public String prefix() { return "tool"; }

    /**
     * Does a linear scan over the few listed tools and returns false when the tool is not among
     * them.
     */
    public boolean on(Tool tool) {
        for (Tool t : tools) {
            if (t == tool) return true;
        }
        return false;
    }

    /**
     * Returns the first constant in declaration order whose rune matches and which is allowed on
     * the tool, or null when none matches.
     */
    public static @Nullable ToolRune of(Tool tool, ComplexRune rune) {
        for (ToolRune r : values()) {
            // Runes are compared by identity, so the argument must be the same instance
            // ComplexRunes.byKey returned when the enum was built.
            if (r.rune == rune && r.on(tool)) return r;
        }
        return null;
    }

    @Override
    public String amountText(int strength) {
        // Clamps the strength into 1..4, so a strength above 4 shows the strongest value and one
        // below 1 shows the weakest.
        int i = Mth.clamp(strength, 1, 4);
        return switch (this) {
            case LENS -> "";
            case MENDING -> HolderRune.percent(HolderRune.at(MEND, i));
            case HASTE -> HolderRune.percent(HolderRune.at(HASTE_CHANCE, i));
            case GRAVITY -> Integer.toString(HolderRune.at(TREE, i));
            case GROWTH -> HolderRune.percent(HolderRune.at(FREE_SAPLING, i));
            case POLLEN -> HolderRune.roman(HolderRune.at(LEAF_FORTUNE, i));
            case CORROSION -> HolderRune.percent(HolderRune.at(CORRODE, i));
            case CACHE -> HolderRune.percent(HolderRune.at(TREASURE, i));
            // Strength 1 or 2 gives "3×3", and strength 3 or 4 gives "3×3×2".
            case EROSION -> i >= 3 ? "3×3×2" : "3×3";
            case FERTILITY -> HolderRune.percent(HolderRune.at(SEEDS, i));
            case WITHERING -> HolderRune.percent(HolderRune.at(HEAL_CHANCE, i));
            case CHAIN_LIGHTNING -> HolderRune.percent(HolderRune.at(ARC_CHANCE, i));
            case SPOILS -> HolderRune.roman(HolderRune.at(LOOTING, i));
            // RADIANCE reads a float multiplier (1.5 to 3), so it goes through factor rather than
            // percent.
            case RADIANCE -> HolderRune.factor(HolderRune.at(EXPERIENCE, i));
            case BELLOWS -> HolderRune.percent(HolderRune.at(RAGE, i));
            // FLASH gets a leading plus sign, so strength 1 shows "+" followed by 0.30 formatted
            // as a percent.
            case FLASH -> "+" + HolderRune.percent(HolderRune.at(FIRST_STRIKE, i));
            case ENGRAVING -> HolderRune.percent(HolderRune.at(HEAD, i));
        };
    }
}
