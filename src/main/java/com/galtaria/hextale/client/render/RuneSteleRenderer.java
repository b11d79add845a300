package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.RuneSteleBlockEntity;
import com.galtaria.hextale.rune.ComplexRune;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The stele's chosen rune, hanging above the block in a halo of orbiting motes, ringed by a
 * turning sigil ring. It pulses faster and draws larger while the stele is active.
 */
public class RuneSteleRenderer implements BlockEntityRenderer<RuneSteleBlockEntity, RuneSteleRenderer.State> {
    /** Ticks for the rune to swell in after it is chosen. */
    private static final float ENTRANCE_TICKS = 24.0F;

    public RuneSteleRenderer(final BlockEntityRendererProvider.Context context) {
    }

    public static final class State extends BlockEntityRenderState {
        float time;
        @Nullable
        ComplexRune rune;
        boolean active;
        float sinceChosen;
        int seed;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
        final RuneSteleBlockEntity stele,
        final State state,
        final float partialTickTime,
        final Vec3 cameraPosition,
        final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(stele, state, partialTickTime, cameraPosition, breakProgress);

        final Level level = stele.getLevel();

        state.time = HexFx.time(level, partialTickTime);
        state.rune = stele.rune();
        state.active = level != null && level.getGameTime() < stele.activeUntil();
        // partialTickTime keeps the swell smooth between ticks.
        state.sinceChosen = level == null ? -1.0F : level.getGameTime() - stele.chosenAt() + partialTickTime;
        state.seed = (int) stele.getBlockPos().asLong();
    }

    @Override
    public void submit(
        final State state,
        final PoseStack poseStack,
        final SubmitNodeCollector submitNodeCollector,
        final CameraRenderState cameraRenderState
    ) {
        final ComplexRune rune = state.rune;

        if (rune == null) {
            return;
        }

        // Adds 0 to 127 ticks per position, so steles in a row are out of phase.
        final float time = state.time + (state.seed & 0x7f);
        // A negative sinceChosen, meaning there is no level, skips the entrance and draws at full
        // size.
        final float entrance = state.sinceChosen >= 0.0F && state.sinceChosen < ENTRANCE_TICKS
            ? state.sinceChosen / ENTRANCE_TICKS
            : 1.0F;
        // Ease-out of the entrance. Halfway in, entrance is 0.5, so swell is 0.75. From 24 ticks
        // on, swell is 1.
        final float swell = 1.0F - (1.0F - entrance) * (1.0F - entrance);
        // Active: 0.6 to 1.0, pulsing quickly. Idle: 0.7 to 1.0, pulsing slowly.
        final float pulse = state.active ? 0.8F + 0.2F * Mth.sin(time * 0.5F) : 0.85F + 0.15F * Mth.sin(time * 0.08F);
        final int color = rune.color();

        // Hovers above the stele with a slow bob.
        final float bob = 1.55F + Mth.sin(time * 0.06F) * 0.04F;

        poseStack.pushPose();
        poseStack.translate(0.5, bob, 0.5);

        // The halo behind the rune.
        HexFx.sprite(
            poseStack,
            submitNodeCollector,
            cameraRenderState.orientation,
            HexFx.HALO,
            (0.7F + (state.active ? 0.25F : 0.0F)) * swell,
            color,
            (state.active ? 0.55F : 0.3F) * pulse
        );

        // The motes: four in a small orbit.
        for (int i = 0; i < 4; i++) {
            // The four motes sit a quarter turn apart on the same orbit.
            final float phase = time * (state.active ? 0.09F : 0.035F) + i * (Mth.PI / 2.0F);

            poseStack.pushPose();
            poseStack.translate(
                Mth.cos(phase) * 0.36F,
                Mth.sin(phase * 2.0F + i) * 0.05F,
                Mth.sin(phase) * 0.36F
            );

            final float flicker = 0.55F + 0.45F * Mth.sin(time * 0.3F + i * 1.9F);

            HexFx.sprite(poseStack, submitNodeCollector, cameraRenderState.orientation, HexFx.MOTE, 0.06F, RuneDrawing.lighten(color, 0.4F), 0.7F * flicker * swell);
            poseStack.popPose();
        }

        // The rune faces the camera: a sigil ring spins in its face, and the glyph rocks slightly.
        poseStack.rotate(cameraRenderState.orientation);
        poseStack.translate(0.0F, 0.0F, 0.03F); // Forward of the halo, so the medallion does not clip it.

        final float glyphSize = 0.46F * (state.active ? 1.08F : 1.0F);
        final float alpha = pulse * (state.active ? 1.0F : 0.85F);

        // The ring's spin is popped before the glyph's rock, so the two rotations never compound.
        poseStack.pushPose();
        poseStack.rotate(Axis.ZP.rotationDegrees(time * (state.active ? 1.2F : 0.35F)));
        HexFx.sigilRing(
            poseStack,
            submitNodeCollector,
            0.36F * (0.6F + 0.4F * swell),
            9,
            color,
            0.35F * alpha * swell
        );
        poseStack.popPose();

        // The glyph rocks within ±3 degrees.
        poseStack.rotate(Axis.ZP.rotationDegrees(Mth.sin(time * 0.05F) * 3.0F));
        HexFx.glyph(poseStack, submitNodeCollector, rune, glyphSize, color, alpha, swell);

        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true; // The rune is above the block: do not let the frustum cull it.
    }

    @Override
    public AABB getRenderBoundingBox(final RuneSteleBlockEntity stele) {
        // The block box 0..1 grows to 0..2.2 upward, then to -0.3..2.5, covering the rune bobbing
        // near 1.55 and the halo around it.
        return new AABB(stele.getBlockPos()).expandTowards(0.0, 1.2, 0.0).inflate(0.3);
    }
}
