/*
 * Lists the guide's areas, each holding one colour as a packed int and read from data by its
 * lower-case name.
 */
package com.galtaria.hextale.quest;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The area of the guide a quest belongs to, with its colour. */
public enum Region implements StringRepresentable {
    WORKSHOP(0xE0B85A), ESSENCES(0x3FE0A0), RUNES(0xB07AF0),
    CIRCLE(0x4A9CFF), PYLONS(0xF07AC0), FORGE(0xFF8A3A), CHEMTECH(0x7FD05A);

    public static final Codec<Region> CODEC = StringRepresentable.fromEnum(Region::values);

    private final int color;

    Region(int color) { this.color = color; }

    public int color() { return color; }

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps names such as "chemtech" the same under any default locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
