package com.galtaria.hextale.client.render;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.item.EssenceItem;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tints an essence item with its kind's colour, lightened a little, so one model serves every
 * essence; stacks without a kind get a neutral grey.
 */
public record EssenceKindTint() implements ItemTintSource {

    /**
     * A unit codec: the tint has no parameters.
     */
    public static final MapCodec<EssenceKindTint> MAP_CODEC = MapCodec.unit(new EssenceKindTint());

    // The tint for a stack with no essence kind.
    private static final int UNKNOWN = 0xB8B0A0;

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
        Essence kind = EssenceItem.essence(stack);
        // The colours are plain RGB. ARGB.opaque sets the alpha byte to full so the tint isn't
        // transparent.
        return ARGB.opaque(kind == null ? UNKNOWN : RuneDrawing.lighten(kind.color(), 0.2f));
    }

    @Override
    public MapCodec<EssenceKindTint> type() {
        return MAP_CODEC;
    }
}
