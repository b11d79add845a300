package com.galtaria.hextale.client.render;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.item.RuneScrollItem;
import com.galtaria.hextale.rune.ComplexRune;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tints a rune scroll by the colour of its rune, with a fixed colour for a blank scroll.
 */
public record RuneTint() implements ItemTintSource {
    /**
     * The codec has no fields, so every instance encodes the same.
     */
    public static final MapCodec<RuneTint> MAP_CODEC = MapCodec.unit(new RuneTint());

    /** The tint of a scroll without a rune. */
    private static final int BLANK = 0xa83228;

    @Override
    public int calculate(final ItemStack item, @Nullable final ClientLevel level, @Nullable final LivingEntity owner) {
        final ComplexRune rune = RuneScrollItem.rune(item);

        // The result is forced opaque, and level and owner are ignored, so the tint depends only
        // on the stack's rune.
        return ARGB.opaque(rune == null ? BLANK : rune.color());
    }

    @Override
    public MapCodec<RuneTint> type() {
        return MAP_CODEC;
    }
}
