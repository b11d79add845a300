/*
 * Supplies the tint colour for essence sticker items: the essence read from the stack picks the
 * colour, and a stack with no essence falls back to a fixed neutral value.
 */
package com.galtaria.hextale.client.render;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.item.EssenceStickerItem;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tints essence stickers by the essence affixed to them. Blank stickers get a neutral colour.
 */
public record StickerTint() implements ItemTintSource {
    public static final MapCodec<StickerTint> MAP_CODEC = MapCodec.unit(new StickerTint());
    private static final int BLANK = 0xB8B0A0;

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
        Essence essence = EssenceStickerItem.essence(stack);
        // ARGB.opaque forces full alpha, so the tint is never see-through, whatever alpha bits the
        // essence colour carries.
        return ARGB.opaque(essence == null ? BLANK : essence.color());
    }

    @Override
    public MapCodec<StickerTint> type() {
        return MAP_CODEC;
    }
}
