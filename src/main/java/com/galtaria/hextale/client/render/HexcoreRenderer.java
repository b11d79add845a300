/*
 * Draws the hexcore block entity in two phases: extractRenderState copies timers, progress flags,
 * tile rotations and lightning arcs from the block entity into a State, and submit draws only from
 * that State. Extraction also advances animation held on the block entity (ring spin, item turn,
 * tile matrix), so each extract call moves those animations on. Submit layers two halos, the
 * orbiting tiles, either the crystal or the centre item, lightning bolts with landing flares, and
 * the ghost streams. Bolt and arc points are kept relative to the block's lower corner, so they
 * share the frame of the pose stack.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.HexcoreBlockEntity;
import com.galtaria.hextale.block.HexcoreMatrix;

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
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class HexcoreRenderer implements BlockEntityRenderer<HexcoreBlockEntity, HexcoreRenderer.State> {
    private static final int TILES = HexcoreMatrix.TILES.length;
    private static final float FLASH_TICKS = 30f;
    private static final int STALL_COLOR = 0xe0503c;
    private static final int BOLT_COLOR = 0x8fd8ff;

    private final ItemModelResolver itemModelResolver;

    public HexcoreRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HexcoreBlockEntity blockEntity, State state, float partialTicks, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPos, breakProgress);
        Level level = blockEntity.getLevel();
        float t = HexFx.time(level, partialTicks);
        long now = level == null ? 0L : level.getGameTime();
        // The packed block position, cut down to an int, is the seed passed to the item model
        // resolver.
        int slot = (int) blockEntity.getBlockPos().asLong();

        state.time = t;
        state.active = blockEntity.active();
        state.progress = blockEntity.progress(partialTicks);
        state.stalled = blockEntity.stalled();
        state.finishing = blockEntity.finishing();
        state.anger = blockEntity.anger();
        // finishedAt and bornAt are absolute game times. Subtracting them from now and adding
        // partialTicks gives smooth tick ages.
        state.sinceFinish = now - blockEntity.finishedAt() + partialTicks;
        // bornAt of Long.MIN_VALUE marks a block entity with no recorded birth. Its age becomes
        // -1, which every birth check below treats as no birth animation.
        state.sinceBirth = blockEntity.bornAt() == Long.MIN_VALUE ? -1f : now - blockEntity.bornAt() + partialTicks;
        state.rise = blockEntity.animateRise(t);

        // --- centre item ---
        itemModelResolver.updateForTopItem(state.center, blockEntity.center(), ItemDisplayContext.GROUND, level, null, slot);

        // --- ghost streams ---
        HextechAltarRenderer.extractGhosts(blockEntity, itemModelResolver, state.ghosts, state.extras, slot);

        // --- rings ---
        float spinTarget = !state.active ? 0.7f : state.stalled ? 1.5f : 2.5f + 9f * state.progress;
        float[] u = blockEntity.animateRings(t, spinTarget);
        state.spin = u[0];
        state.tumble = u[1];
        state.itemTurn = blockEntity.animateItem(t, state.active ? 3f + 9f * state.progress : 1.4f);

        // --- matrix tiles: not updated while the birth animation runs ---
        if (level != null && !(state.sinceBirth >= 0f && state.sinceBirth < 90f)) {
            float every;
            float kick;
            if (!state.active) {
                every = 110f;
                kick = 16f;
            } else if (state.stalled) {
                every = 5f;
                kick = 5f;
            } else {
                // The matrix is updated faster as progress rises. Progress 0.5 gives every = 9 and
                // kick = 8, while progress 1 gives 2 and 5.
                every = Mth.lerp(state.progress, 16f, 2f);
                kick = Mth.lerp(state.progress, 11f, 5f);
            }
            blockEntity.matrix().update(t, every, kick, level.getRandom());
        }
        // Tile poses are read even when the update above was skipped, so tiles keep their last
        // matrix state during birth.
        for (int i = 0; i < TILES; i++) {
            state.tiles[i] = blockEntity.matrix().pose(i, t);
        }

        // --- lightning arcs, relative to the block origin ---
        state.arcs.clear();
        Vec3 origin = Vec3.atLowerCornerOf(blockEntity.getBlockPos());
        for (HexcoreBlockEntity.Arc arc : blockEntity.arcs()) {
            // Age is divided by the arc's life, so 0 is the strike and 1 is its end. Bolts are
            // drawn only inside that range.
            float age = now - arc.born() + partialTicks;
            state.arcs.add(new ArcState(arc.to().subtract(origin), age / arc.life(), arc.seed(), arc.strong()));
        }
        // The camera is stored in the same block-relative frame as the bolt points, so the strips
        // can be built against it directly.
        state.eye = cameraPos.subtract(origin);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float t = state.time;
        // The finish flash falls linearly over 30 ticks. For example, 15 ticks after finishing it
        // is 1 - 15/30 = 0.5.
        float flash = state.sinceFinish >= 0f && state.sinceFinish < FLASH_TICKS ? 1f - state.sinceFinish / FLASH_TICKS : 0f;
        float sinceBirth = state.sinceBirth >= 0f && state.sinceBirth < 90f ? state.sinceBirth : -1f;
        float power = state.active ? 0.4f + 0.6f * state.progress : 0f;
        // Anger is squared and then scaled by power, so it is zero while inactive. Anger 0.5 at
        // full progress gives 0.25.
        float anger = state.anger * state.anger * power;
        int teal = state.stalled ? RuneDrawing.mix(0x5cc8f2, STALL_COLOR, 0.5f + 0.5f * Mth.sin(t * 0.6f)) : 0x5cc8f2;

        // How far the tiles sit from the centre.
        float R = state.center.isEmpty() ? 0f : 2.2f;
        if (state.active) {
            // Active tiles move outward with progress and breathe by ±0.5. Progress 0.5 gives
            // about 2.2 ± 0.5, and finishing pulls this to 40 percent. The value is divided by 16
            // when applied, so it is measured in sixteenths of a block.
            R = 1.6f + 1.2f * state.progress + 0.5f * Mth.sin(t * 0.35f);
            if (state.finishing) {
                R *= 0.4f;
            }
        }

        float shake = state.stalled ? 0.025f * Mth.sin(t * 2.7f) : 0.03f * anger * Mth.sin(t * 4.1f);
        float rise = state.rise + Mth.sin(t * 0.045f) * 0.04f;

        // --- halo ---
        poseStack.pushPose();
        // This outer pose holds the core centre, shake and rise. The tiles, crystal and item all
        // nest inside it, and it is popped before the bolts are drawn.
        poseStack.translate(0.5 + shake, rise, 0.5 - shake);
        // bud is a halo pulse near the end of birth. It ramps from 0 to 1 over ticks 60 to 80,
        // then falls back to 0 by tick 90. Tick 70 gives 0.5, and tick 85 gives 1 × 0.5 = 0.5.
        float bud = sinceBirth >= 0f ? Mth.clamp((sinceBirth - 60f) / 20f, 0f, 1f) * (1f - Mth.clamp((sinceBirth - 80f) / 10f, 0f, 1f)) : 0f;
        float glow = 0.5f + 0.5f * Mth.sin(t * 0.06f); // ~100-tick breath
        HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                0.9f + 0.15f * glow + 0.5f * power + 1.2f * flash + 1.5f * bud, RuneDrawing.mix(teal, 0xffffff, 0.3f + 0.5f * flash), 0.9f);
        HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                2.4f + 0.3f * glow + 1.2f * power + 2.5f * bud, RuneDrawing.mix(0x5fa8f0, teal, 0.5f), 0.16f + 0.08f * glow + 0.2f * power + 0.4f * bud);

        // --- tiles ---
        poseStack.pushPose();
        poseStack.rotate(Axis.YP.rotationDegrees(state.spin));
        poseStack.rotate(Axis.XP.rotationDegrees(14f + Mth.sin(state.tumble * Mth.DEG_TO_RAD) * (10f + 20f * power)));
        poseStack.rotate(Axis.ZP.rotationDegrees(Mth.sin(t * 0.009f) * 12f));

        // During birth the tiles fly in one after another from far out, swirling as they come.
        Vector3f offset = new Vector3f();
        for (int i = 0; i < TILES; i++) {
            float offsetR = R;
            float extraSpin = 0f;
            if (sinceBirth >= 0f) {
                // Each tile waits 14 + 3·(i % 13) + 2·(i / 13) ticks and then flies in over 24
                // ticks. For tile 14 the delay is 19, so at birth tick 31 k = 0.5, e = 0.875, the
                // tile sits 3.75 beyond R and has 27.5° of extra spin.
                float k = Mth.clamp((sinceBirth - 14f - i % 13 * 3 - i / 13 * 2) / 24f, 0f, 1f);
                // A tile whose delay has not passed is skipped entirely.
                if (k <= 0f) {
                    continue;
                }
                // A cubic ease-out, so a tile slows as it reaches its place.
                float e = 1f - (1f - k) * (1f - k) * (1f - k);
                offsetR = R + (1f - e) * 30f;
                extraSpin = (1f - e) * 220f;
            }
            poseStack.pushPose();
            // Swirl about the centre before the tile is moved out.
            if (extraSpin != 0f) {
                poseStack.rotate(Axis.YP.rotationDegrees(extraSpin));
            }
            poseStack.rotate(state.tiles[i]);
            // Each tile moves out along its own normal after its rotation, so it orbits the core
            // centre. The -0.5 shift that follows centres the block-sized model on that point.
            HexcoreMatrix.NORMALS[i].mul(offsetR / 16f, offset);
            poseStack.translate(offset.x, offset.y, offset.z);
            poseStack.translate(-0.5, -0.5, -0.5);
            TableModels.submit(poseStack, collector, TableModels.HEXCORE_TILES.get(i), 0xF000F0);
            poseStack.popPose();
        }
        // The crystal only belongs here before its item arrives.
        if (state.center.isEmpty()) {
            // The crystal swells from nothing during the first second of life.
            float grow = sinceBirth >= 0f ? Mth.clamp(sinceBirth / 18f, 0f, 1f) : 1f;
            float swell = grow * (1f + 0.06f * Mth.sin(t * 0.2f) + 0.12f * power * Mth.sin(t * 0.5f));
            poseStack.pushPose();
            poseStack.scale(swell, swell, swell);
            poseStack.translate(-0.5, -0.5, -0.5);
            TableModels.submit(poseStack, collector, TableModels.HEXCORE_CRYSTAL, 0xF000F0);
            poseStack.popPose();
        }
        poseStack.popPose();

        // --- centre item ---
        if (!state.center.isEmpty()) {
            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(state.itemTurn));
            poseStack.scale(0.6f, 0.6f, 0.6f);
            poseStack.translate(0, -0.15, 0);
            state.center.submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        poseStack.popPose();

        // --- lightning arcs ---
        Vec3 heart = new Vec3(0.5, rise, 0.5);
        Vector3f eye = new Vector3f((float) state.eye.x, (float) state.eye.y, (float) state.eye.z);
        for (ArcState arc : state.arcs) {
            bolt(poseStack, collector, heart, arc, eye, t);
            if (arc.strong && arc.age >= 0f && arc.age <= 1f) {
                // Landing flare for strong bolts.
                poseStack.pushPose();
                poseStack.translate(arc.to.x, arc.to.y, arc.to.z);
                HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 2.4f * (1f - 0.6f * arc.age), 0xdff6ff, 0.9f * (1f - arc.age));
                HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.9f, 0xffffff, 1f - arc.age);
                poseStack.popPose();
            }
        }

        // --- ghost streams ---
        HextechAltarRenderer.ghosts(state.ghosts, state.extras, t, poseStack, collector, camera);
    }

    // Jagged lightning bolt from the core towards the arc's target, with one fork (two for strong bolts).
    private static void bolt(PoseStack poseStack, SubmitNodeCollector collector, Vec3 from, ArcState arc, Vector3f eye, float t) {
        // Arcs outside their life window, including ones not yet born, draw nothing.
        if (arc.age < 0f || arc.age > 1f) {
            return;
        }
        Vec3 delta = arc.to.subtract(from);
        // A target almost on the core centre (closer than 0.01) is dropped, so the direction below
        // is never normalized from a zero-length vector.
        if (delta.lengthSqr() < 1.0e-4) {
            return;
        }
        float fade = arc.strong ? 1f - arc.age * arc.age : 1f - arc.age;
        int second = (int) (t * 0.7f);

        // strong bolts strobe as they strike
        float flicker = 1f;
        int bend = second;
        if (arc.strong) {
            // Strong bolts flicker on a 5-step cycle across their life: 3 steps at full
            // brightness, 2 at 0.35. Age 0.25 falls on step 4 and is dim.
            flicker = (int) (arc.age * 16f) % 5 < 3 ? 1f : 0.35f;
            // The bend value seeds the jitter. Strong bolts change shape about three times over
            // their life, while normal bolts change with the animation clock.
            bend = (int) (arc.age * 3f); // visibly changing, but not strobing
        }

        // start outside the core
        Vec3 start = from.add(delta.normalize().scale(0.6));
        // The seed mixes the arc's own seed with bend, so a bolt keeps its shape until bend
        // changes.
        Vec3[] main = jagged(start, arc.to, arc.seed * 131 + bend, arc.strong ? 0.22f : 0.14f);
        // The fork starts halfway along the main polyline and heads roughly 35 percent further
        // toward the target, pushed sideways by noise. The extra branch of a strong bolt starts
        // three quarters along.
        Vec3 forkAt = main[main.length / 2];
        Vec3 forkTo = forkAt.add(arc.to.subtract(start).scale(0.35)).add(noise(arc.seed + 7, bend).scale(0.6));
        Vec3[] fork = jagged(forkAt, forkTo, arc.seed * 17 + bend, 0.10f);
        Vec3 secondAt = main[main.length * 3 / 4];
        Vec3[] second2 = arc.strong
                ? jagged(secondAt, secondAt.add(noise(arc.seed + 11, bend).scale(0.8)), arc.seed * 23 + bend, 0.12f)
                : null;

        float haloW = arc.strong ? 0.55f : 0.12f;
        float coreW = arc.strong ? 0.16f : 0.035f;
        int haloRgb = arc.strong ? RuneDrawing.mix(BOLT_COLOR, 0xffffff, 0.2f) : BOLT_COLOR;
        float f = fade * flicker;
        // Each branch is drawn twice, a wide faint halo under a narrow bright core, and fork and
        // branch strips are thinner and fainter than the main one.
        collector.submitCustomGeometry(poseStack, HexGlow.TYPE, (pose, consumer) -> {
            JarStreamFx.strip(consumer, pose, main, ends(main.length), eye, haloW, haloRgb, 0.35f * f);
            JarStreamFx.strip(consumer, pose, main, ends(main.length), eye, coreW, 0xf4fcff, 0.95f * f);
            JarStreamFx.strip(consumer, pose, fork, ends(fork.length), eye, haloW * 0.6f, haloRgb, 0.25f * f);
            JarStreamFx.strip(consumer, pose, fork, ends(fork.length), eye, coreW * 0.6f, 0xf4fcff, 0.7f * f);
            if (second2 != null) {
                JarStreamFx.strip(consumer, pose, second2, ends(second2.length), eye, haloW * 0.5f, haloRgb, 0.25f * f);
                JarStreamFx.strip(consumer, pose, second2, ends(second2.length), eye, coreW * 0.5f, 0xf4fcff, 0.7f * f);
            }
        });
    }

    // jittered polyline; the jitter peaks mid-bolt and dies at both ends
    private static Vec3[] jagged(Vec3 from, Vec3 to, int seed, float amount) {
        // There are five segments per block of length, with at least five. A 3-block bolt gets 15
        // segments and 16 points.
        int segments = Math.max(5, (int) Math.round(to.subtract(from).length() * 5));
        Vec3[] out = new Vec3[segments + 1];
        for (int i = 0; i <= segments; i++) {
            float u = (float) i / segments;
            Vec3 point = from.lerp(to, u);
            if (i > 0 && i < segments) {
                // The endpoints stay exact. Inner points are offset by noise scaled by
                // sqrt(length) and by sin(u·π), so the jitter peaks at the middle.
                point = point.add(noise(seed, i).scale(amount * Math.sqrt(to.subtract(from).length()) * Mth.sin(u * Mth.PI)));
            }
            out[i] = point;
        }
        return out;
    }

    // integer hash to a pseudo-random vector in [-1, 1] on each axis
    private static Vec3 noise(int seed, int i) {
        // Seed and index are mixed by multiplication, xor-shifts and another multiply. The low
        // three bytes of the result then give the three axes.
        int h = seed * 0x9E3779B1 + i * 0x85EBCA6B;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        return new Vec3((h & 255) / 255.0 - 0.5, ((h >>> 8) & 255) / 255.0 - 0.5, ((h >>> 16) & 255) / 255.0 - 0.5).scale(2.0);
    }

    /**
     * This gives a per-point factor for a strip, 0.5 at the first and last points and 1 in
     * between. Count 4 gives [0.5, 1, 1, 0.5]. The arrays from jagged always have at least six
     * points.
     */
    private static float[] ends(int count) {
        float[] a = new float[count];
        for (int i = 0; i < count; i++) {
            a[i] = i == 0 || i == count - 1 ? 0.5f : 1f;
        }
        return a;
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(HexcoreBlockEntity blockEntity) {
        // The box reaches 7 blocks out horizontally and 3 vertically, with one more block upward,
        // so bolts and the wide halo stay inside it.
        return new AABB(blockEntity.getBlockPos()).inflate(7.0, 3.0, 7.0)
                .expandTowards(0, 1.0, 0);
    }

    /**
     * to is relative to the block origin. age is the fraction of the arc's life, drawn only within
     * 0 to 1.
     */
    record ArcState(Vec3 to, float age, int seed, boolean strong) {
    }

    /**
     * A fresh snapshot is filled on every extract. The lists are cleared or refilled rather than
     * replaced, and the tiles array is overwritten slot by slot.
     */
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState center = new ItemStackRenderState();
        final Quaternionf[] tiles = new Quaternionf[TILES];
        final List<ArcState> arcs = new ArrayList<>();
        final List<HextechAltarRenderer.GhostState> ghosts = new ArrayList<>();
        final List<Vec3> extras = new ArrayList<>();

        Vec3 eye = Vec3.ZERO;
        float time;
        boolean active;
        boolean stalled;
        boolean finishing;
        float progress;
        float anger;
        float sinceFinish;
        /**
         * Holds -1 when no birth is recorded. Submit also treats ages of 90 or more as no birth.
         */
        float sinceBirth;
        float rise;
        /**
         * spin, tumble and itemTurn are in degrees.
         */
        float spin;
        float tumble;
        float itemTurn;
    }
}
