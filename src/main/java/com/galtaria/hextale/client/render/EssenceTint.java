package com.galtaria.hextale.client.render;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModDataComponents;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tints flasks and tanks by the essence mix they carry; a stack without one gets the empty mix's
 * neutral colour.
 */
public record EssenceTint() implements ItemTintSource {
    /**
     * A unit codec: the tint has no parameters.
     */
    public static final MapCodec<EssenceTint> MAP_CODEC = MapCodec.unit(new EssenceTint());

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
        EssenceMix mix = stack.get(ModDataComponents.ESSENCE.get());
        // An absent component reads as the empty mix, whose colour() is already the neutral one.
        // Alpha is forced to full, so only the mix's RGB matters.
        return ARGB.opaque((mix == null ? EssenceMix.EMPTY : mix).color());
    }

    @Override
    public MapCodec<EssenceTint> type() {
        return MAP_CODEC;
    }
}
