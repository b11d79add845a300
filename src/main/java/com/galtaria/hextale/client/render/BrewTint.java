package com.galtaria.hextale.client.render;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tints a vial by the colour of the brew inside it; a vial without a brew gets a fixed pale colour.
 */
public record BrewTint() implements ItemTintSource {
    /**
     * The record has no fields, so a unit codec encodes it fully.
     */
    public static final MapCodec<BrewTint> MAP_CODEC = MapCodec.unit(new BrewTint());

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity user) {
        Brew brew = ChemVialItem.brew(stack);
        // Alpha is forced to full, so only the RGB bits of the brew colour matter.
        return ARGB.opaque(brew == null ? 0x9AA89A : brew.color());
    }

    @Override
    public MapCodec<BrewTint> type() {
        return MAP_CODEC;
    }
}
