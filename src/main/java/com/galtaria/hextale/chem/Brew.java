package com.galtaria.hextale.chem;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * The set of liquids the chemistry makes. Four of these <b>throw</b> for an area effect; the fuel and the shimmers only
 * burn. Each carries its colour and whether it is thrown; what each does on a splash is in {@link BrewEffects}.
 */
public enum Brew implements StringRepresentable {

    /** Burns for {@link #FUEL_TICKS}; never thrown for an effect. */
    FUEL(0xE39A2E, false),
    /** Over the soil: any crop or sapling nearby grows, and baby mobs grow up. */
    GROWTH(0x47C74C, true),
    /** Over fire: it goes out, lava hardens to obsidian or cobblestone and magma turns to netherrack. */
    COOLANT(0x7FD9F0, true),
    /** Over a dark room: patches of glow clinging to the blocks nearby, and the things in it glowing. */
    GLOW(0x9CFF6A, true),
    /** Dissolves anything the acid tag marks, rusts iron, weathers copper a step and hurts enemies. */
    ACID(0xC9EE24, true),
    /** Burns for {@link #burnTicks twice} the time of fuel. */
    RAW_SHIMMER(0xA04CF0, false),
    /** {@link #RAW_SHIMMER Shimmer} refined: burns four times as long as fuel. */
    REFINED_SHIMMER(0xF052D8, false);

    /** How long one dram of fuel burns, in ticks. */
    public static final int FUEL_TICKS = 2400;

    /**
     * Saved by the lower-case name. Renaming a constant breaks stored values.
     */
    public static final Codec<Brew> CODEC = StringRepresentable.fromEnum(Brew::values);
    /**
     * Sent over the network by ordinal, so both sides need the same constant order. Reordering or
     * inserting a constant changes every id after it.
     */
    public static final StreamCodec<ByteBuf, Brew> STREAM_CODEC =
        ByteBufCodecs.idMapper(i -> values()[i], Enum::ordinal);

    /** The liquid's colour as a plain packed RGB. */
    private final int color;
    /** Whether it throws. */
    private final boolean thrown;

    /**
     * color is packed 0xRRGGBB, with no alpha.
     */
    Brew(int color, boolean thrown) {
        this.color = color;
        this.thrown = thrown;
    }

    public int color() { return color; }

    /** {@code true} for the brews that throw. */
    public boolean thrown() { return thrown; }

    /** How long this liquid burns — 0 for anything that doesn't. The baseline is {@link #FUEL_TICKS}: raw shimmer
     *  burns twice as long, refined shimmer four times as long. */
    public int burnTicks() {
        // FUEL burns 2400 ticks, RAW_SHIMMER 4800 and REFINED_SHIMMER 9600. The thrown brews
        // return 0.
        return switch (this) {
            case FUEL -> FUEL_TICKS;
            case RAW_SHIMMER -> 2 * FUEL_TICKS;
            case REFINED_SHIMMER -> 4 * FUEL_TICKS;
            default -> 0;
        };
    }

    /** {@code true} for the shimmer brews, raw or refined. */
    public boolean shimmer() { return this == RAW_SHIMMER || this == REFINED_SHIMMER; }

    /** The lower-case id — {@code "growth"}, never a display name. */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * The codec therefore writes ids such as "raw_shimmer".
     */
    @Override public String getSerializedName() { return id(); }

    /** The translation key of the liquid's name. */
    public String translationKey() { return "brew.hextale." + id(); }

    /** The translation key of its use hint. */
    public String useKey() { return translationKey() + ".use"; }
}
