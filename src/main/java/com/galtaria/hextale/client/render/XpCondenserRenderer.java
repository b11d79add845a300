/*
 * Draws an experience condenser: a liquid column whose height follows the interpolated fill level,
 * a spinning crystal whose halo grows with the fill, and motes that arc from each shown stream's
 * source to the crystal. extractRenderState computes all positions relative to the block's lower
 * corner and stores them in State, and submit draws from that State alone. The mote list is
 * rebuilt from game time on every extraction, so no mote motion is carried over between frames.
 * getRenderBoundingBox widens culling to include each stream's source point.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.FunnelTimeline;
import com.galtaria.hextale.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

public class XpCondenserRenderer implements BlockEntityRenderer<XpCondenserBlockEntity, XpCondenserRenderer.State> {

    /**
     * The liquid box spans 3/16 to 13/16 of the block horizontally and 2/16 to 13/16 vertically.
     */
    private static final float MIN = 3f / 16f;
    private static final float MAX = 13f / 16f;
    private static final float BOTTOM = 2f / 16f;
    private static final float TOP = 13f / 16f;

    private final ItemModelResolver itemModelResolver;

    public XpCondenserRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(XpCondenserBlockEntity condenser, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(condenser, state, partialTick, cameraPosition, breakProgress);
        Level level = condenser.getLevel();
        BlockPos pos = condenser.getBlockPos();
        Vec3 origin = Vec3.atLowerCornerOf(pos);
        int seed = (int) pos.asLong();
        state.seed = seed;
        // seed & 127 adds a phase of 0 to 127 ticks, so neighboring condensers do not bob in step.
        state.time = HexFx.time(level, partialTick) + (seed & 127);
        state.fill = Mth.lerp(partialTick, condenser.liquidBefore, condenser.liquid);
        state.crystalAt = XpCondenserBlockEntity.crystal(pos).subtract(origin);
        itemModelResolver.updateForTopItem(state.crystal,
                new ItemStack(ModItems.HEXTECH_CRYSTAL.get()), ItemDisplayContext.GROUND, level, null, seed);

        // Mote positions come from game time, not from per-frame state.
        float now = level == null ? 0f : level.getGameTime() + partialTick;
        // Cleared each frame because the list is refilled from scratch below.
        state.motes.clear();
        for (XpCondenserBlockEntity.Shown stream : condenser.shown) {
            float age = now - stream.start();
            int count = FunnelTimeline.motes(stream.points());
            for (int i = 0; i < count; i++) {
                // Each mote leaves 1.2 ticks after the one before it and takes 14 ticks to arrive:
                // at age 10, mote 3 has t = (10 - 3.6) / 14 ≈ 0.46, and a t outside 0..1 means
                // that mote is not in flight.
                float t = (age - i * 1.2f) / 14f;
                if (t < 0f || t > 1f) {
                    continue;
                }
                // Motes start on a ring of radius 0.2 around the source, 0.1 above it, and start &
                // 7 shifts the ring's angles from one stream to the next.
                float angle = i * 2.1f + (stream.start() & 7);
                Vec3 from = stream.from().subtract(origin)
                        .add(Mth.cos(angle) * 0.2, 0.1, Mth.sin(angle) * 0.2);
                state.motes.add(JarReach.arc(from, state.crystalAt, FunnelTimeline.smooth(t)));
            }
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float time = state.time;

        // Below a fill of 0.002, no liquid is drawn.
        if (state.fill > 0.002f) {
            // The top rises linearly from BOTTOM to TOP as fill goes from 0 to 1: a fill of 0.5
            // gives 0.125 + 0.34375 ≈ 0.469, plus a ripple of ±0.004.
            float top = BOTTOM + (TOP - BOTTOM) * state.fill + Mth.sin(time * 0.1f) * 0.004f;
            LiquidBox.submit(poseStack, collector, MIN, MIN, MAX, MAX, BOTTOM, top,
                    RuneDrawing.argb(0xC6F25A, 0.85f), time, state.seed, 3);
        }

        Vec3 c = state.crystalAt;
        poseStack.pushPose();
        poseStack.translate(c.x, c.y + Mth.sin(time * 0.07f) * 0.02f, c.z);
        Quaternionf orientation = camera.orientation;
        // At fill 0 the halo has size 0.4 and alpha 0.2, and at fill 1 it has size 0.7 and alpha
        // 0.65.
        HexFx.sprite(poseStack, collector, orientation, HexFx.HALO, 0.4f + 0.3f * state.fill,
                0xC6F25A, 0.2f + 0.45f * state.fill);
        poseStack.rotate(Axis.YP.rotationDegrees(time * 1.2f));
        poseStack.scale(0.32f, 0.32f, 0.32f);
        poseStack.translate(0, -0.2, 0);
        // The crystal always gets 0xF000F0 light coordinates, full brightness, regardless of the
        // block's light.
        state.crystal.submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();

        for (Vec3 mote : state.motes) {
            poseStack.pushPose();
            poseStack.translate(mote.x, mote.y, mote.z);
            HexFx.sprite(poseStack, collector, orientation, HexFx.MOTE, 0.11f,
                    0xC6F25A, 0.9f);
            poseStack.popPose();
        }
    }

    @Override
    public AABB getRenderBoundingBox(XpCondenserBlockEntity condenser) {
        // The base box reaches 0.5 beyond the block on every side and another 0.6 upward for the
        // crystal.
        AABB box = new AABB(condenser.getBlockPos()).inflate(0.5).expandTowards(0, 0.6, 0);
        for (XpCondenserBlockEntity.Shown stream : condenser.shown) {
            // Adds a one-block cube centered on each stream's source so that motes leaving it are
            // not culled.
            box = box.minmax(AABB.ofSize(stream.from(), 1, 1, 1));
        }
        return box;
    }

    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState crystal = new ItemStackRenderState();
        final List<Vec3> motes = new ArrayList<>();
        float time;
        float fill;
        int seed;
        Vec3 crystalAt = Vec3.ZERO;
    }
}
