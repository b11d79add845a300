package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.galtaria.hextale.transport.PylonFlight;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * The luminous strands drawn along a Pylon flight's curve. A strand sways off the curve,
 * less the tauter it is, and is built from two twisting filaments around a faint halo, with
 * glints and halos at both ends.
 */
public final class TendrilFx {
    private static final int SEGMENTS = 36;

    private TendrilFx() {}

    /**
     * One strand between {@code from} and {@code to} along leg {@code leg} of
     * {@link PylonFlight#path}, drawn relative to {@code origin}.
     * {@code rootAtEnd} true draws from {@code to} down to {@code from}; false draws
     * {@code from} up to {@code to}.
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, Quaternionfc camera, Vec3 cameraLocal,
                              PylonFlight flight, int leg, float from, float to, boolean rootAtEnd, int rgb,
                              float time, int seed, float flow, float taut, Vec3 origin, float alpha) {
        // Skips near-zero spans and strands too faint to see.
        if (Math.abs(to - from) < 0.002F || alpha <= 0.01F) return;
        int color = JarStreamFx.vivid(rgb);
        int core = RuneDrawing.mix(color, 0xFFFFFF, 0.7F);
        // The low 8 bits of the seed pick a phase in [0, 2π], so strands with different seeds sway
        // out of step.
        float phase = (seed & 255) / 255.0F * Mth.TWO_PI;
        Vector3f eye = new Vector3f((float) cameraLocal.x, (float) cameraLocal.y, (float) cameraLocal.z);

        // Two directions perpendicular to the leg, for sway and twist.
        Vec3 a = flight.path().get(leg), b = flight.path().get(leg + 1);
        Vec3 along = b.subtract(a);
        Vec3 sideA = new Vec3(-along.z, 0, along.x);
        // A vertical leg has no horizontal perpendicular, so X is used instead.
        sideA = sideA.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : sideA.normalize();
        // Falls back to up when the leg has zero length, so sideB is never built from a zero
        // vector.
        Vec3 sideB = sideA.cross(along.lengthSqr() < 1.0E-6 ? new Vec3(0, 1, 0) : along.normalize()).normalize();
        Vec3 sA = sideA;
        Vec3 sB = sideB;

        // The spine sways off the path, less when taut; the sway grows with leg length up to a cap.
        float length = (float) along.length();
        // For example, a leg of length 2 sways 0.11. The cap of 0.16 is reached near length 3.67,
        // and taut 1 gives no sway.
        float sway = (1.0F - taut) * Math.min(0.16F, 0.05F + 0.03F * length);
        Vec3[] spine = new Vec3[SEGMENTS + 1];
        float[] s = new float[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            float k = i / (float) SEGMENTS;
            s[i] = k;
            // Reversing the parameter keeps index 0 at the root, which the taper and thickness
            // rely on.
            float t = rootAtEnd ? Mth.lerp(k, to, from) : Mth.lerp(k, from, to);
            // sin(kπ) is zero at both ends, so the strand's ends stay on the curve.
            float bend = Mth.sin(k * Mth.PI) * sway;
            float w1 = Mth.sin(k * 7.0F - time * 0.35F + phase);
            float w2 = Mth.cos(k * 5.0F - time * 0.27F + phase * 1.7F);
            spine[i] = flight.curve(leg, t).subtract(origin).add(sA.scale(w1 * bend)).add(sB.scale(w2 * bend * 0.7));
        }

        collector.submitCustomGeometry(poseStack, HexGlow.TYPE, (pose, consumer) -> {
            Vec3[] points = new Vec3[SEGMENTS + 1];
            // Both filaments reuse these arrays. light is refilled before the halo.
            float[] light = new float[SEGMENTS + 1];
            // Two filaments twisting around the spine, half a turn apart.
            for (int strand = 0; strand < 2; strand++) {
                float offset = strand * Mth.PI;
                for (int i = 0; i <= SEGMENTS; i++) {
                    float k = s[i];
                    // Thins from 0.045 at the root to about 0.011 at the tip.
                    float thickness = 0.045F * (1.0F - 0.75F * k);
                    float angle = k * 14.0F - time * 0.3F * flow + offset + phase;
                    points[i] = spine[i].add(sA.scale(Mth.cos(angle) * thickness)).add(sB.scale(Mth.sin(angle) * thickness));
                    light[i] = taper(k) * (0.35F + 0.65F * pulses(k, time, flow, phase));
                }
                JarStreamFx.strip(consumer, pose, points, light, eye, 0.075F, color, 0.5F * alpha);
                JarStreamFx.strip(consumer, pose, points, light, eye, 0.022F, core, 0.9F * alpha);
            }
            // A faint wide halo along the spine.
            for (int i = 0; i <= SEGMENTS; i++) light[i] = taper(s[i]);
            JarStreamFx.strip(consumer, pose, spine, light, eye, 0.13F, color, 0.18F * alpha);
        });

        // A glint on each end of the strand.
        Vec3 root = spine[0], tip = spine[SEGMENTS];
        float flicker = 0.85F + 0.15F * Mth.sin(time * 0.6F + phase);
        HexFx.sheet(poseStack, collector, camera, HexFx.GLINT, 4, List.of(
                HexFx.quad(root.x, root.y, root.z, 0.11F, 0, time * 0.04F + phase, 0.7F * alpha, core),
                HexFx.quad(tip.x, tip.y, tip.z, 0.085F * flicker, 1, -time * 0.07F, 0.95F * alpha, core)));

        // A soft halo on each end, larger at the root.
        for (Vec3 end : new Vec3[]{root, tip}) {
            poseStack.pushPose();
            poseStack.translate(end.x, end.y, end.z);
            HexFx.sprite(poseStack, collector, camera, HexFx.HALO, end == root ? 0.42F : 0.30F, color, 0.35F * alpha);
            poseStack.popPose();
        }
    }

    /** Heaviest near the root, thinning out towards the tip. */
    private static float taper(float k) {
        // Gives 1.0 at the root, falling to 0.4 at the tip.
        return 0.4F + 0.6F * (1.0F - k) * (1.0F - k);
    }

    /** Soft bright pulses drifting along the strand, summed and clamped. */
    private static float pulses(float k, float time, float flow, float phase) {
        float light = 0.0F;
        for (int j = 0; j < 3; j++) {
            float crest = frac(time * 0.06F * flow + j / 3.0F + phase);
            float d = Math.abs(k - crest);
            // Wrap-around distance, so a crest near 1 also lights points near 0. At d = 0.1 a
            // pulse adds about 0.19.
            d = Math.min(d, 1.0F - d);
            light += (float) Math.exp(-d * d / 0.006);
        }
        return Math.min(1.0F, light);
    }

    private static float frac(float x) {
        return x - Mth.floor(x);
    }
}
