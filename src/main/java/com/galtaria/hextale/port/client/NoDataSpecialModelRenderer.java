/*
 * Adapts the generic special-model contract to renderers that need nothing from the item stack.
 * The argument is fixed to Void, extraction yields null, and the argument-taking submit forwards
 * to a shorter one that implementers supply.
 */
package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Dataless special model — {@code submit(PoseStack, ...)} with no argument,
 * {@code extractArgument} returning null.
 */
public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int light, int overlay,
                boolean hasFoil, int outlineColor);

    @Override
    default void submit(@Nullable Void argument, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                        int light, int overlay, boolean hasFoil, int outlineColor) {
        this.submit(poseStack, submitNodeCollector, light, overlay, hasFoil, outlineColor);
    }

    @Override
    default @Nullable Void extractArgument(ItemStack stack) {
        return null;
    }

    /**
     * Narrows bake's return type, so baking a dataless unbaked model yields this dataless
     * renderer, or null.
     */
    interface Unbaked extends SpecialModelRenderer.Unbaked<Void> {
        @Override
        @Nullable NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context);
    }
}
