package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * A special item model renderer keyed off {@code extractArgument(ItemStack)}, with the
 * submit/extract/bake shape (GUI extents are a no-op here). Drawing happens through the
 * item-extension hook (see {@link SpecialItemModels}).
 */
public interface SpecialModelRenderer<T> {
    /**
     * The argument may be null; it comes from extractArgument on the same stack.
     */
    void submit(@Nullable T argument, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                int light, int overlay, boolean hasFoil, int outlineColor);

    /**
     * The default reports no extents.
     */
    default void getExtents(Consumer<Vector3fc> output) {
    }

    @Nullable
    T extractArgument(ItemStack stack);

    interface Unbaked<T> {
        @Nullable
        SpecialModelRenderer<T> bake(BakingContext context);

        /**
         * Codec that decodes this unbaked form.
         */
        MapCodec<? extends Unbaked<T>> type();
    }

    /**
     * Entity models available to renderers while baking.
     */
    record BakingContext(EntityModelSet entityModelSet) {
    }
}
