/*
 * Draws shadow-coloured restraints around each entity held by a shackles plate. extractRenderState
 * runs first. It resolves the plate's held entity ids against the level and keeps only the living
 * ones. It stores each one's position, relative to the block corner, and its size, plus a time
 * offset by the block position. submit reads only that snapshot. For each held entity it draws two
 * opposed sigil rings at the plate's top, under the entity's X and Z. It also draws four beams
 * from the corner studs to a point near the entity's middle, each oriented with the direction to
 * the camera.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.RuneShacklesBlockEntity;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Holding entities above the plates in shackles of drawn magic: each held entity is ringed by
 * slowly turning sigil rings, with a constraint beam from each corner stud of the plate.
 */
public class RuneShacklesRenderer implements BlockEntityRenderer<RuneShacklesBlockEntity, RuneShacklesRenderer.State> {
    /**
     * Every ring and beam uses this one colour, taken from the shadow essence.
     */
    private static final int SHADOW = Essence.SHADOW.color();

    /** The four plate studs, in block-local XZ. */
    private static final double[][] STUDS = { { 0.125, 0.125 }, { 0.875, 0.125 }, { 0.125, 0.875 }, { 0.875, 0.875 } };
    /**
     * Height in block units where the rings and the beam roots sit, just above the block's top
     * face at 1.0.
     */
    private static final double TOP = 1.02;

    public RuneShacklesRenderer(final BlockEntityRendererProvider.Context context) {
    }

    /**
     * One snapshot per frame: held is reused and refilled by every extract, so submit never
     * touches the level.
     */
    public static final class State extends BlockEntityRenderState {
        final List<Held> held = new ArrayList<>();
        float time;
    }

    /**
     * at is relative to the block's lower corner, the same frame as the studs and the camera
     * offset in submit.
     */
    record Held(Vec3 at, float width, float height) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
        final RuneShacklesBlockEntity plate,
        final State state,
        final float partialTickTime,
        final Vec3 cameraPosition,
        final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(plate, state, partialTickTime, cameraPosition, breakProgress);

        final Level level = plate.getLevel();
        final BlockPos pos = plate.getBlockPos();
        final Vec3 origin = Vec3.atLowerCornerOf(pos);

        // The low seven bits of the packed position add 0 to 127 ticks, so plates at different
        // positions turn out of step.
        state.time = HexFx.time(level, partialTickTime) + ((int) pos.asLong() & 0x7f);
        // Clearing comes before the null-level return, so a plate without a level draws nothing
        // rather than last frame's entities.
        state.held.clear();

        if (level == null) {
            return;
        }

        for (final int id : plate.held()) {
            // Ids that resolve to no entity, or to a dead one, are skipped.
            if (level.getEntity(id) instanceof final Entity entity && entity.isAlive()) {
                final Vec3 at = entity.getPosition(partialTickTime).subtract(origin);

                // The width floor of 0.6 keeps the rings' size arguments at least 0.45 and 0.3 for
                // very thin entities.
                state.held.add(new Held(at, Math.max(entity.getBbWidth(), 0.6F), entity.getBbHeight()));
            }
        }
    }

    @Override
    public void submit(
        final State state,
        final PoseStack poseStack,
        final SubmitNodeCollector submitNodeCollector,
        final CameraRenderState cameraRenderState
    ) {
        final float time = state.time;
        // The camera position is moved into the same block-corner frame as the held positions and
        // studs.
        final Vec3 eye = cameraRenderState.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));

        for (final Held held : state.held) {
            // pulse swings between 0.5 and 1.0. It depends only on time, so every held entity
            // pulses together.
            final float pulse = 0.75F + 0.25F * Mth.sin(time * 0.15F);

            poseStack.pushPose();
            // The rings take the entity's X and Z but stay at the plate's height, whatever the
            // entity's Y.
            poseStack.translate(held.at().x, TOP, held.at().z);

            // The sigils: two rings turning against each other beneath the held entity.
            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(time * 2.0F));
            // Rotations apply to vertices in reverse order: the quarter turn about X tips the
            // ring, then the Y spin turns it about the vertical.
            poseStack.rotate(Axis.XP.rotationDegrees(90.0F));
            // Outer ring: size 0.75 times the width, 10 as its count argument, opacity 0.7 times
            // the pulse, turning 2 degrees per tick.
            HexFx.sigilRing(poseStack, submitNodeCollector, held.width() * 0.75F, 10, SHADOW, 0.7F * pulse);
            poseStack.popPose();

            poseStack.pushPose();
            // Inner ring: it turns at 3 degrees per tick the opposite way, smaller and fainter
            // than the outer one.
            poseStack.rotate(Axis.YP.rotationDegrees(-time * 3.0F));
            poseStack.rotate(Axis.XP.rotationDegrees(90.0F));
            HexFx.sigilRing(poseStack, submitNodeCollector, held.width() * 0.5F, 6, SHADOW, 0.5F * pulse);
            poseStack.popPose();
            // Closes the push made before moving to the entity's position.
            poseStack.popPose();

            // The constraints: a beam from each stud to the middle of the held entity.
            final Vec3 middle = held.at().add(0.0, held.height() * 0.45, 0.0);

            for (final double[] stud : STUDS) {
                final Vec3 from = new Vec3(stud[0], TOP, stud[1]);
                // to is the offset from the stud, because the pose is moved to the stud before the
                // beam is drawn.
                final Vec3 to = middle.subtract(from);

                poseStack.pushPose();
                poseStack.translate(from.x, from.y, from.z);

                // Unit direction from the beam's midpoint toward the camera, handed to the beam
                // for its orientation.
                final Vec3 look = eye.subtract(from.add(to.scale(0.5))).normalize();

                HexFx.beam(
                    poseStack,
                    submitNodeCollector,
                    (float) to.x,
                    (float) to.y,
                    (float) to.z,
                    0.03F,
                    SHADOW,
                    0.55F * pulse,
                    new Vector3f((float) look.x, (float) look.y, (float) look.z)
                );
                poseStack.popPose();
            }
        }
    }

    @Override
    public AABB getRenderBoundingBox(final RuneShacklesBlockEntity plate) {
        // The plate's space, grown by half a block on every side.
        return RuneShacklesBlockEntity.space(plate.getBlockPos()).inflate(0.5);
    }
}
