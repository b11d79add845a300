/*
 * Draws the alchemy bench's liquid pool and its in-air essence pours from a per-frame snapshot.
 * extractRenderState copies time, facing, fill level, brew colour, bubble count and one stream per
 * active jar draw into a reused State. submit then reads only that State: it draws the pool in the
 * bench's rotated frame, then each stream in block-local coordinates. The camera position is
 * shifted into that same block-local frame so the streams can face the viewer.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.galtaria.hextale.block.LabBenchBlock;
import com.galtaria.hextale.block.LabBenchBlockEntity;
import com.galtaria.hextale.chem.Flask;
import com.galtaria.hextale.essence.JarReach;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The alchemy bench's Flask liquid ({@link LiquidBox}, brewed colour) plus its in-air essence
 *  transfer ({@link JarStreamFx}: a ribbon from each drawn jar's mouth to the bench's mouth). */
public class LabBenchRenderer implements BlockEntityRenderer<LabBenchBlockEntity, LabBenchRenderer.State> {
    /** Pool bounds in the rotate-to-NORTH frame. */
    private static final float MIN_X = 4.4f / 16, MAX_X = 10.6f / 16;
    private static final float MIN_Z = 4.4f / 16, MAX_Z = 10.6f / 16;
    /**
     * The pool floor sits just above a full block height (1.0125), and TOP adds 0.225 of depth
     * above it.
     */
    private static final float BOTTOM = 1.0125f;
    private static final float TOP = BOTTOM + 0.225f;

    public static final class State extends BlockEntityRenderState {
        float level, time;
        Direction facing = Direction.NORTH;
        boolean flask;
        int color, bubbles;
        long seed;
        /** In-flight essence pours, ending at the bench's mouth. Extracted live — not synced. */
        final java.util.List<JarStreamFx.Stream> streams = new ArrayList<>();
    }

    public LabBenchRenderer(BlockEntityRendererProvider.Context unused) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(LabBenchBlockEntity be, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, breakProgress);
        Level level = be.getLevel();
        // With no level the time stays at 0, so bubbles stop moving.
        state.time = level == null ? 0 : level.getGameTime() + partialTick;
        // Seeding from the block position keeps neighbouring benches from bubbling in step.
        state.seed = be.getBlockPos().asLong();
        state.facing = be.getBlockState().getValue(LabBenchBlock.FACING);
        Flask flask = be.flask();
        state.flask = be.hasFlask();
        // Fill fraction against a 32-unit scale.
        state.level = Math.min(1f, flask.total() / 32f);
        // Brew colour at a fixed translucency.
        state.color = 0xE0000000 | flask.color();
        // True only during the first 20 ticks after a brew forms: formedAt 100 at game time 115
        // gives 15 < 20, so 4 bubbles. At 120 it falls through to the temperature test, which
        // gives 2 bubbles above 45 and otherwise 0.
        boolean steady = level != null && be.formed() != null && level.getGameTime() - be.formedAt() < 20L;
        state.bubbles = steady ? 4 : (flask.temperature() > 45f ? 2 : 0); // vigorous after a brew, idle when hot
        // The State is reused across frames, so without clearing, streams from earlier frames
        // would pile up.
        state.streams.clear();
        float sinceDrawn = be.sinceDrawn() + partialTick;
        Vec3 origin = Vec3.atLowerCornerOf(be.getBlockPos());
        Vec3 mouth = be.mouthPosition().subtract(origin); // renderer sits at the block corner → block-local
        for (JarReach.Draw d : be.draws()) {
            // A draw with no essence takes the flask's colour.
            int tint = d.essence() == null ? flask.color() : d.essence().color();
            // Both timing values come from the same clock at different rates. At sinceDrawn 16
            // they are 16/8 = 2 and (16 - 22)/12 = -0.5. The jar position, truncated to an int,
            // seeds each stream.
            state.streams.add(new JarStreamFx.Stream(JarReach.mouth(d.jar()).subtract(origin), mouth, tint,
                    sinceDrawn / 8f, (sinceDrawn - 22f) / 12f, (int) d.jar().asLong()));
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // An absent flask or an empty one draws no pool at all.
        if (state.flask && state.level > 0f) {
            poseStack.pushPose();
            TableModels.rotateToFacing(poseStack, state.facing);
            // The 0.06 floor keeps a thin layer visible: level 0.02 still gives y = 1.0125 + 0.225
            // * 0.06 ≈ 1.026.
            float y = BOTTOM + (TOP - BOTTOM) * Math.max(0.06f, state.level); // never fully empty-looking once filled
            LiquidBox.submit(poseStack, collector, MIN_X, MIN_Z, MAX_X, MAX_Z, BOTTOM, y,
                    state.color, state.time, state.seed, state.bubbles);
            poseStack.popPose();
        }
        if (!state.streams.isEmpty()) {
            // Moves the camera into the block-local frame that the stream endpoints were stored
            // in.
            Vec3 eye = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));
            for (JarStreamFx.Stream stream : state.streams)
                JarStreamFx.submit(poseStack, collector, camera.orientation, eye, stream, state.time);
        }
    }

    @Override
    public AABB getRenderBoundingBox(LabBenchBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Inflating by 6 gives a 13-block-wide box centred on the bench.
        return new AABB(pos).inflate(6); // blanket box so pours from nearby jars stay visible
    }
}
