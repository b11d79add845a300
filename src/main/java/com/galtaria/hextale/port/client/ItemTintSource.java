package com.galtaria.hextale.port.client;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/// An item tint source, as named by the `type` of a tint in an item model definition.
/// [ItemTints] reads the definition and turns the tints into colour handlers.
public interface ItemTintSource {
    /**
     * Returns the packed colour for one tint layer. level and entity may be null.
     */
    int calculate(ItemStack itemStack, @Nullable ClientLevel level, @Nullable LivingEntity entity);

    /**
     * The codec that names this source's type.
     */
    MapCodec<? extends ItemTintSource> type();
}
