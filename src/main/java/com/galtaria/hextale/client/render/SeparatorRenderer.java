/*
 * Turns the separator's three tanks into two stacked liquid boxes inside the block.
 * extractRenderState reduces the tanks to fractions of their combined capacity and to colours.
 * When the mix tank is empty, it takes the mix colour from the rest tank. submit stacks the
 * extract layer on the mix layer between fixed heights, and skips a layer whose fraction is zero.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.essence.EssenceTank;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the separator's liquid as its levels rise and fall: the bulk mix (and the rest that still
 * floats in it) at the bottom, the extract layered above it. Empty layers draw nothing.
 */
public class SeparatorRenderer implements BlockEntityRenderer<SeparatorBlockEntity, SeparatorRenderer.State> {
    /**
     * The liquid's X and Z extent runs from pixel 3.5 to pixel 12.5 of the block.
     */
    private static final float MIN = 3.5F / 16.0F;
    private static final float MAX = 12.5F / 16.0F;
    /**
     * BOTTOM and TOP bound the liquid's height, a span of 0.2375 blocks.
     */
    private static final float BOTTOM = 0.38125F;
    private static final float TOP = 0.61875F;
    /**
     * Size of the corner cut passed to submitCutCorners.
     */
    private static final float CUT = 1.0F / 16.0F;

    public static final class State extends BlockEntityRenderState {
        float mix;
        float extract;
        int mixColor;
        int extractColor;
        float time;
        long seed;
    }

    public SeparatorRenderer(final BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
        final SeparatorBlockEntity separator,
        final State state,
        final float partialTickTime,
        final Vec3 cameraPosition,
        final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(separator, state, partialTickTime, cameraPosition, breakProgress);

        final EssenceTank mix = separator.mix();
        final EssenceTank extract = separator.extract();
        final EssenceTank rest = separator.rest();
        // Fractions are of all three capacities together. With capacities of 1000 each, mix 600
        // and rest 300 give state.mix 0.3.
        final float room = mix.capacity() + extract.capacity() + rest.capacity();

        state.mix = (mix.amount() + rest.amount()) / room;
        state.extract = extract.isEmpty() ? 0.0F : extract.amount() / room;
        // Mix colour first, then the rest tank's colour, then 0 when both are empty.
        state.mixColor = !mix.isEmpty() ? mix.contents().color() : rest.isEmpty() ? 0 : rest.contents().color();
        state.extractColor = extract.isEmpty() ? 0 : extract.contents().color();
        // Without a level, the animation time stays at 0.
        state.time = separator.getLevel() == null ? 0.0F : separator.getLevel().getGameTime() + partialTickTime;
        state.seed = separator.getBlockPos().asLong();
    }

    @Override
    public void submit(
        final State state,
        final PoseStack poseStack,
        final SubmitNodeCollector submitNodeCollector,
        final CameraRenderState cameraRenderState
    ) {

        final float span = TOP - BOTTOM;
        // With mix 0.3 and extract 0.2: mixTop = 0.38125 + 0.2375 × 0.3 = 0.4525, and extractTop =
        // 0.4525 + 0.0475 = 0.5. The min calls keep both tops at or below TOP.
        final float mixTop = BOTTOM + span * Math.min(1.0F, state.mix);
        final float extractTop = Math.min(TOP, mixTop + span * state.extract);

        // The mix fills from the bottom; the extract sits just above it, capped at the top.
        if (state.mix > 0.0F) {
            LiquidBox.submitCutCorners(poseStack, submitNodeCollector, MIN, MIN, MAX, MAX, CUT, BOTTOM, mixTop, RuneDrawing.argb(state.mixColor, 0.78F), state.time, state.seed, 2);
        }

        if (state.extract > 0.0F) {
            // Starts 1/160 (0.00625) above mixTop, so the extract's bottom face does not sit on
            // the mix's top face.
            LiquidBox.submitCutCorners(poseStack, submitNodeCollector, MIN, MIN, MAX, MAX, CUT, mixTop + 1.0F / 160.0F, extractTop, RuneDrawing.argb(state.extractColor, 0.85F), state.time, state.seed, 0);
        }
    }
}
