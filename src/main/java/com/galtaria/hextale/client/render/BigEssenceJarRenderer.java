/*
 * Draws the large jar by handing state creation, extraction and drawing to a wrapped
 * EssenceTankRenderer and surrounding its output with a transform. Extraction fills the shared
 * state through the wrapped renderer and then damps its tilt. Drawing pushes a pose, shifts and
 * scales it, draws the jar, and pops it. The render bounding box spans three blocks in x and z
 * around the master block and four blocks up.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.galtaria.hextale.block.BigEssenceJarBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The essence tank, scaled up. Reuses {@link EssenceTankRenderer} wholesale at 4x scale with the state's tilt
 * dampened. The bbox covers the 3x3x4 footprint so it is not culled.
 */
public class BigEssenceJarRenderer implements BlockEntityRenderer<BigEssenceJarBlockEntity, EssenceTankRenderer.State> {
    private static final float SCALE = 4F;
    /** Keeps the scaled jar centred on the master block. */
    private static final float SHIFT = -1.5F;

    private final EssenceTankRenderer jar;

    public BigEssenceJarRenderer(BlockEntityRendererProvider.Context context) {
        // The wrapped renderer owns all jar drawing, so any change to the normal tank shows up
        // here too.
        jar = new EssenceTankRenderer(context);
    }

    @Override
    public EssenceTankRenderer.State createRenderState() {
        return jar.createRenderState();
    }

    @Override
    public void extractRenderState(BigEssenceJarBlockEntity entity, EssenceTankRenderer.State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
        jar.extractRenderState(entity, state, partialTick, cameraPosition, breaking);
        // Runs after the wrapped extraction has filled in the tilt, so a tilt of 10 ends up as 3.
        state.tilt *= 0.3F;
    }

    @Override
    public void submit(EssenceTankRenderer.State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // The shift comes before the scale, so it is in block units: a jar spanning 0 to 1 becomes
        // -1.5 to 2.5, centred on 0.5.
        poseStack.translate(SHIFT, 0, SHIFT);
        poseStack.scale(SCALE, SCALE, SCALE);
        jar.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(BigEssenceJarBlockEntity entity) {
        BlockPos pos = entity.getBlockPos();
        // The box runs from one block below the master position to two above it in x and z, giving
        // a 3-wide, 4-tall box.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1, pos.getX() + 2, pos.getY() + 4, pos.getZ() + 2);
    }
}
