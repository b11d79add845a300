package com.galtaria.hextale.client.render;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.runework.PickaxeRunes;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Tints a pickaxe layer to the star-weighted average colour of the stack's engraved runes, or a
 *  plain tint when none are engraved. */
public record PickaxeRuneTint() implements ItemTintSource {
    public static final MapCodec<PickaxeRuneTint> MAP_CODEC = MapCodec.unit(new PickaxeRuneTint());

    /** Tint used while no runes are engraved. */
    private static final int PLAIN = 0x5CC8F2;

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity holder) {
        // blend returns bare RGB, so alpha is forced to opaque here.
        return ARGB.opaque(blend(PickaxeRunes.of(stack)));
    }

    /** The weighted-average colour of the inscribed runes (star counts as integer weights); the plain
     *  tint when none are inscribed. */
    public static int blend(PickaxeRunes runes) {
        // If every entry has zero stars, weight stays 0 and each channel rounds from NaN to 0.
        if (runes.isEmpty()) {
            return PLAIN;
        }
        float r = 0f;
        float g = 0f;
        float b = 0f;
        float weight = 0f;
        for (PickaxeRunes.Entry entry : runes.entries()) {
            int color = entry.rune().color();
            r += (float) ((color >> 16 & 0xFF) * entry.stars());
            g += (float) ((color >> 8 & 0xFF) * entry.stars());
            b += (float) ((color & 0xFF) * entry.stars());
            weight += (float) entry.stars();
        }
        // For example, red 0xFF0000 at 2 stars with blue 0x0000FF at 1 star gives r = 510 / 3 =
        // 170 and b = 255 / 3 = 85, which is 0xAA0055.
        return Math.round(r / weight) << 16 | Math.round(g / weight) << 8 | Math.round(b / weight);
    }

    @Override
    public MapCodec<PickaxeRuneTint> type() {
        return MAP_CODEC;
    }
}
