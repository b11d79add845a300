package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * The wind Sink, alive.
 *
 * <p>A column of air rising out of the hex: wind strands wrapping upward in a widening
 * helix, vapour puffs climbing and thinning along it, small glints rising with them, and
 * a slow sigil ring at the foot. Color is {@link #WIND} (sky blue).
 */
public final class WhirlFx {

    /** Sky-blue wind. */
    public static final int WIND = 0x8FE6FF;
    private static final int STRANDS = 4;
    private static final int SEGMENTS = 28;
    private static final int SPARKS = 6;
    private static final int PUFFS = 12;
    private static final int PUFF = 0xE6F7FF;

    private WhirlFx() {
    }

    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, Quaternionfc camera,
                              Vec3 cameraLocal, Vec3 foot, float height, float size,
                              float alpha, float time, int seed) {
        if (alpha <= 0.01f) {
            return;
        }
        int core = RuneDrawing.mix(WIND, 0xFFFFFF, 0.7f);
        // Per-seed phase, so neighbouring sinks don't move in step.
        float phase = ((seed & 0xFF) / 255f) * (float) (Math.PI * 2);
        Vector3f eye = new Vector3f((float) cameraLocal.x, (float) cameraLocal.y, (float) cameraLocal.z);

        // Wind strands: a helix rising and spreading out of the hex, faded at both ends
        // with a brightness wave running along it.
        collector.submitCustomGeometry(poseStack, HexGlow.TYPE, (pose, vc) -> {
            // Both buffers are refilled for every strand and reused within one call.
            Vec3[] spine = new Vec3[SEGMENTS + 1];
            float[] bright = new float[SEGMENTS + 1];
            for (int s = 0; s < STRANDS; s++) {
                // Four strands sit a quarter turn apart.
                float offset = s * (float) (Math.PI * 2) / STRANDS + phase;
                for (int j = 0; j <= SEGMENTS; j++) {
                    float t = j / (float) SEGMENTS;
                    spine[j] = helix(foot, height, size, t, time, offset);
                    // Brightness ramps in over the first 15% and out over the last 20%, but the
                    // 0.15 keeps the top end at 0.15 rather than black.
                    float ends = Math.min(1f, t / 0.15f) * Math.min(1f, (1f - t) / 0.2f + 0.15f);
                    // Flicker ranges 0.35..1.0.
                    float flicker = 0.35f + 0.65f * Mth.square(Mth.sin((t * 2.2f - time * 0.09f + s * 0.5f) * (float) Math.PI));
                    bright[j] = ends * flicker;
                }
                // The outer ribbon; its width grows with the size.
                JarStreamFx.strip(vc, pose, spine, bright, eye,
                        (0.09f * size + 0.02f), WIND, 0.35f * alpha);
                // A bright thread down the core of every strand.
                JarStreamFx.strip(vc, pose, spine, bright, eye, 0.022f, core, 0.6f * alpha);
            }
        });

        // Vapour puffs wound up the column: each climbs, grows, and fades.
        List<float[]> puffs = new ArrayList<>(PUFFS);
        for (int k = 0; k < PUFFS; k++) {
            // The k / PUFFS term spreads puffs evenly along the column; frac wraps each one back
            // to the foot.
            float u = frac(time * 0.022f + k / (float) PUFFS + phase * 0.1f);
            Vec3 at = helix(foot, height, size, u, time, k * 2.3f + phase);
            // Fades in over the first 15% and out over the last 35%; it is zero at both ends.
            float fade = Math.min(1f, u / 0.15f) * Math.min(1f, (1f - u) / 0.35f);
            // Puff scale never drops below the 0.45 size floor: at u = 0.5 and size 1 it is 0.27.
            // k % 6 stays below the 6 passed to sheet.
            puffs.add(HexFx.quad(at.x, at.y, at.z, (0.12f + 0.3f * u) * Math.max(0.45f, size),
                    k % 6, -time * 0.08f + k * 1.7f, 0.38f * fade * alpha, PUFF));
        }
        HexFx.sheet(poseStack, collector, camera, HexFx.VAPOUR, 6, puffs);

        // Twinkling glints rising along the helix.
        List<float[]> embers = new ArrayList<>(SPARKS);
        for (int k = 0; k < SPARKS; k++) {
            float u = frac(time * 0.035f + k / (float) SPARKS + phase);
            Vec3 at = helix(foot, height, size, u, time, k * 1.7f + phase);
            float glint = 0.55f + 0.45f * Mth.sin(time * 0.8f + k * 2.1f);
            embers.add(HexFx.quad(at.x, at.y, at.z, (0.06f + 0.05f * size) * glint,
                    k % 4, time * 0.06f + k, alpha * Math.min(1f, (1f - u) * 3f), core));
        }
        HexFx.sheet(poseStack, collector, camera, HexFx.GLINT, 4, embers);

        // The foot: a small slow sigil under the column.
        poseStack.pushPose();
        // A 0.01 lift keeps the ring just off the foot plane.
        poseStack.translate(foot.x, foot.y + 0.01, foot.z);
        // The 90° turn about X lays the ring flat; the Z spin then turns it about the vertical.
        poseStack.rotate(Axis.XP.rotationDegrees(90));
        poseStack.rotate(Axis.ZP.rotation(time * 0.2f + phase));
        HexFx.sigilRing(poseStack, collector, 0.18f + 0.32f * size, 6, WIND, 0.6f * alpha);
        poseStack.popPose();
    }

    /** A point on the rising helix: radius widens as it climbs. */
    static Vec3 helix(Vec3 foot, float height, float size, float t, float time, float offset) {
        float rise = t * height;
        // Radius widens from 0.1 × size at the foot to 0.6 × size at the top.
        float radius = size * (0.1f + 0.5f * (float) Math.pow(t, 1.4));
        // Makes 1.6 + 0.35 × height turns over the column: a height of 2 gives 2.3 turns.
        float angle = t * (float) Math.PI * 2f * (1.6f + height * 0.35f) - time * 0.55f + offset;
        // A slow gyre: the column drifts around the foot as it whirls, more so higher up.
        double sway = 0.07 * size * t;
        double gx = Mth.sin(time * 0.11f + offset * 0.1f) * sway;
        double gz = Mth.cos(time * 0.13f) * sway;
        return foot.add(gx + Mth.cos(angle) * radius,
                rise * Math.max(0.5f, size),
                gz + Mth.sin(angle) * radius);
    }

    /** Fractional part, kept in [0,1). */
    private static float frac(float x) {
        // Floor keeps negatives in range: frac(-0.25) is 0.75.
        return x - Mth.floor(x);
    }

}
