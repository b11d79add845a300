package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.HextechAltarBlockEntity;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionfc;
import org.jspecify.annotations.Nullable;

/**
 * Hextech Altar: the item hangs at the center inside two rotating rings. Rings and item spin
 * faster as the craft progresses, and motes orbit the item while it is active. A finished craft
 * flashes the piece white; a collapse fades the light to ash grey. Ghost items float over their
 * positions, and every extra position gets a dim halo.
 */
public class HextechAltarRenderer implements BlockEntityRenderer<HextechAltarBlockEntity, HextechAltarRenderer.State> {

    private static final float FLASH_TICKS = 30f;
    private static final float COLLAPSE_TICKS = 30f;
    private static final int STALL_COLOR = 0xE0503C;
    /** Grey the light fades to on a collapse. */
    private static final int ASH_COLOR = 0x8A7F78;

    private final ItemModelResolver itemModelResolver;

    public HextechAltarRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    /** Render state extracted from the altar each frame. */
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState center = new ItemStackRenderState();
        float time;
        boolean active;
        boolean stalled;
        boolean finishing;
        float progress;
        float ritualTime;
        float sinceFinish;
        /** Ticks since the last collapse; negative without a level. */
        float sinceCollapse;
        float outerPhase;
        float innerPhase;
        float itemTurn;
        /** Ghost items and their positions relative to the altar. */
        final List<GhostState> ghosts = new ArrayList<>();
        /** Extra positions marked with a halo, relative to the altar. */
        final List<Vec3> extras = new ArrayList<>();
    }

    record GhostState(Vec3 at, ItemStackRenderState item) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HextechAltarBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        Level level = be.getLevel();
        float time = HexFx.time(level, partialTick);
        // Packed block position cut to int, so each altar gets its own model seed; ghosts use seed
        // + 2 + index.
        int seed = (int) be.getBlockPos().asLong();

        itemModelResolver.updateForTopItem(state.center, be.center(), ItemDisplayContext.GROUND,
                level, null, seed);
        extractGhosts(be, itemModelResolver, state.ghosts, state.extras, seed);

        state.time = time;
        state.active = be.active();
        state.progress = be.progress(partialTick);
        state.ritualTime = be.ritualTime(partialTick);
        state.stalled = be.stalled();
        state.finishing = be.finishing();
        // Set to -1 without a level so fade() returns 0 and no flash or collapse shows.
        state.sinceFinish = level == null ? -1f : level.getGameTime() - be.finishedAt() + partialTick;
        state.sinceCollapse = level == null ? -1f : level.getGameTime() - be.collapsedAt() + partialTick;

        // Ring speed: slow when idle or stalled, rising with progress while active.
        float targetDps = state.active
                ? (state.stalled ? 2.5f : 4f + 14f * state.progress)
                : 0.8f;
        // Returns the outer and inner ring phases in degrees, as used by rotationDegrees below.
        float[] rings = be.animateRings(time, targetDps);
        state.outerPhase = rings[0];
        state.innerPhase = rings[1];
        // Item spin speed: 3 at progress 0 up to 12 at progress 1 while active, 1.6 when idle.
        state.itemTurn = be.animateItem(time, state.active ? 3f + 9f * state.progress : 1.6f);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState camera) {
        float time = state.time;
        float flash = fade(state.sinceFinish, FLASH_TICKS);
        float collapse = fade(state.sinceCollapse, COLLAPSE_TICKS);
        // 0.5 to 1 while active, 0 when idle.
        float heat = state.active ? 0.5f + 0.5f * state.progress : 0f;
        // Cyan base: pulses toward the stall color when stalled, whitens with the finish flash
        // and fades to ash on a collapse.
        int base = state.stalled
                ? RuneDrawing.mix(0x5CC8F2, STALL_COLOR, 0.5f + 0.5f * Mth.sin(time * 0.6f))
                : RuneDrawing.mix(0x5CC8F2, 0xFFFFFF, flash * 0.6f);
        // At the start of a collapse the colour is fully ash, then returns to base over 30 ticks.
        if (collapse > 0f) base = RuneDrawing.mix(base, ASH_COLOR, collapse);

        // Sideways shake that dies out with the collapse fade.
        float shake = collapse * 0.03f * Mth.sin(time * 3.3f);
        // The item rises over the last stretch of a finishing craft.
        float rise = state.finishing
                ? 0.25f * Mth.clamp(state.progress * 12f - 11f, 0f, 1f) : 0f;
        float bob = Mth.sin(time * 0.08f) * 0.03f;

        poseStack.pushPose();
        poseStack.translate(0.5 + shake, 1.3 + bob + rise, 0.5);

        // Halo grows and brightens with activity and the finish flash.
        float halo = 0.35f + 0.5f * heat + 0.8f * flash;
        HexFx.sprite(poseStack, nodeCollector, camera.orientation, HexFx.HALO,
                0.75f + 0.35f * heat + 0.4f * flash, base, Math.min(0.85f, 0.25f * halo + 0.15f));

        // Outer ring yaws around Y; the inner ring additionally rolls around X.
        poseStack.pushPose();
        poseStack.rotate(Axis.YP.rotationDegrees(state.outerPhase));
        poseStack.pushPose();
        // Ring models are built in 0..1 block space; shifting by -0.5 centres them on the pivot.
        // The push/pop keeps this shift off the inner ring, which still inherits the outer yaw.
        poseStack.translate(-0.5, -0.5, -0.5);
        TableModels.submit(poseStack, nodeCollector, TableModels.ALTAR_RING_OUTER, 0x00F0_00F0);
        poseStack.popPose();
        poseStack.rotate(Axis.XP.rotationDegrees(state.innerPhase));
        // The inner ring takes the outer yaw and its own roll, then the same centring shift.
        poseStack.translate(-0.5, -0.5, -0.5);
        TableModels.submit(poseStack, nodeCollector, TableModels.ALTAR_RING_INNER, 0x00F0_00F0);
        poseStack.popPose();

        // Center item: spins, pops on the finish flash, and renders full bright while active
        // or flashing.
        if (!state.center.isEmpty()) {
            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(state.itemTurn));
            // A one-off bump over the first 8 ticks after a finish, peaking at tick 4: flash there
            // is 1 - 4/30 ≈ 0.87, so scale ≈ 0.9 × 1.22. From tick 8 on, sin(π) brings it back to
            // 1.
            float pop = 1f + 0.25f * flash * Mth.sin(Math.min(1f, state.sinceFinish / 8f) * Mth.PI);
            poseStack.scale(0.9f * pop, 0.9f * pop, 0.9f * pop);
            poseStack.translate(0, -0.15, 0);
            // Packed full-bright light while active or flashing, otherwise the block's own light.
            int light = (state.active || flash > 0f) ? 0x00F0_00F0 : state.lightCoords;
            state.center.submit(poseStack, nodeCollector, light, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        // Orbiting motes while active or flashing.
        if (state.active || flash > 0f) motes(poseStack, nodeCollector, camera.orientation, state, base, heat + flash);

        // Pop before the ghosts, because ghost and extra positions are relative to the altar's
        // block corner, not to the raised, shaken item centre.
        poseStack.popPose();

        ghosts(state.ghosts, state.extras, state.time, poseStack, nodeCollector, camera);
    }

    /**
     * Rebuilds the ghost item states and the extra positions, both relative to the altar.
     */
    static void extractGhosts(HextechAltarBlockEntity be, ItemModelResolver resolver,
                              List<GhostState> into, List<Vec3> extras, int seed) {
        Level level = be.getLevel();
        // The state is reused every frame, so both lists are rebuilt rather than appended to.
        into.clear();
        int i = 0;
        for (HextechAltarBlockEntity.Ghost ghost : be.ghosts()) {
            ItemStackRenderState item = new ItemStackRenderState();
            resolver.updateForTopItem(item, ghost.item(), ItemDisplayContext.GROUND,
                    level, null, seed + 2 + i++);
            into.add(new GhostState(ghost.at(), item));
        }
        extras.clear();
        for (BlockPos pos : be.extras()) {
            // Offset to the top centre of each extra block, floating 0.12 above its surface.
            extras.add(Vec3.atLowerCornerOf(pos.subtract(be.getBlockPos())).add(0.5, 1.12, 0.5));
        }
    }

    static void ghosts(List<GhostState> ghosts, List<Vec3> extras, float time, PoseStack poseStack,
                       SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        int i = 0;
        for (GhostState ghost : ghosts) {
            // Each ghost pulses and bobs on its own phase.
            float phase = time * 0.12f + i * 1.7f;
            float life = 0.5f + 0.5f * Mth.sin(phase);
            poseStack.pushPose();
            poseStack.translate(ghost.at.x, ghost.at.y + Mth.sin(time * 0.09f + i) * 0.04f, ghost.at.z);
            // Cyan-white mote inside a faint halo.
            HexFx.sprite(poseStack, nodeCollector, camera.orientation, HexFx.HALO,
                    0.55f + 0.08f * life, 0x9FE6FF, 0.22f + 0.2f * life);
            HexFx.sprite(poseStack, nodeCollector, camera.orientation, HexFx.MOTE,
                    0.12f, 0xD8F6FF, 0.35f + 0.4f * life);
            // The ghost item, spinning slowly at about half size.
            poseStack.rotate(Axis.YP.rotationDegrees(time * 1.5f + i * 40));
            float scale = 0.48f + 0.04f * life;
            poseStack.scale(scale, scale, scale);
            poseStack.translate(0, -0.15, 0);
            GhostItems.submit(ghost.item, poseStack, nodeCollector,
                    0x00F0_00F0, 0.3f + 0.25f * life);
            poseStack.popPose();
            i++;
        }

        for (Vec3 extra : extras) {
            poseStack.pushPose();
            poseStack.translate(extra.x, extra.y, extra.z);
            HexFx.sprite(poseStack, nodeCollector, camera.orientation, HexFx.HALO,
                    0.6f, 0xE0503C, 0.25f + 0.12f * Mth.sin(time * 0.2f));
            poseStack.popPose();
        }
    }

    private static void motes(PoseStack poseStack, SubmitNodeCollector nodeCollector, Quaternionfc camera,
                              State state, int base, float intensity) {
        int count = 9;
        float time = state.time;
        for (int i = 0; i < count; i++) {
            // Each mote orbits at its own speed on its own tilted path.
            float a = time * (0.06f + 0.1f * state.progress) * (1f + i * 0.11f)
                    + i * Mth.TWO_PI / count;
            float tilt = i * 1.3f;
            float radius = 0.42f + 0.04f * Mth.sin(time * 0.09f + i);
            poseStack.pushPose();
            poseStack.translate(Mth.cos(a) * radius,
                    Mth.sin(a) * radius * Mth.sin(tilt) * 0.6f,
                    Mth.sin(a) * radius * Mth.cos(tilt));
            float twinkle = 0.6f + 0.4f * Mth.sin(time * 0.5f + i * 2.1f);
            HexFx.sprite(poseStack, nodeCollector, camera, HexFx.MOTE, 0.08f,
                    RuneDrawing.lighten(base, 0.45f), Math.min(1f, 0.6f * twinkle * intensity));
            poseStack.popPose();
        }
    }

    private static float fade(float since, float duration) {
        // Linear fade from 1 at since 0 down to 0 at duration; a negative since (no level) gives
        // 0. Example: since 15 of 30 gives 0.5.
        return since >= 0 && since < duration ? 1f - since / duration : 0f;
    }

    /**
     * Ghost halos and extras can lie far from the block, so the renderer must not be skipped when
     * the block itself is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(HextechAltarBlockEntity be) {
        // A 15 × 7 × 15 box around the altar, enough to cover ghosts and extras up to 7 blocks
        // out.
        return new AABB(be.getBlockPos()).inflate(7, 3, 7);
    }
}
