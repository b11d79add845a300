package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.essence.JarReach;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * An essence stream along an arc: a glow ribbon and a thinner core ribbon, blobs drifting from
 * source to target along the same arc, a halo at the source while the stream is leaving it, and
 * a pulsing halo at the target once the stream has arrived.
 */
public final class JarStreamFx {

    /** Animated essence blob sheet with {@link #BLOB_FRAMES} frames. */
    public static final Identifier BLOB = Hextale.id("textures/misc/essence_blob.png");
    private static final int BLOB_FRAMES = 8;

    private static final int SEGMENTS = 32;
    private static final float TRAVEL_TICKS = 46f;
    private static final float DROPS_PER_BLOCK = 7f;

    private JarStreamFx() {}

    /**
     * A stream to draw: the arc runs from {@code from} to {@code to}. The visible span is
     * [tail, head] in fractions of the arc.
     */
    public record Stream(Vec3 from, Vec3 to, int color, float head, float tail, int seed) {}

    public static void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, Quaternionfc camera,
                              Vec3 cameraPos, Stream stream, float gameTime) {
        float head = Mth.clamp(stream.head(), 0f, 1f);
        float tail = Mth.clamp(stream.tail(), 0f, 1f);
        // A span that is empty or reversed draws nothing.
        if (head <= tail + 0.001f) return;

        Vec3 from = stream.from();
        Vec3 to = stream.to();
        int core = liquid(stream.color());
        int halo = vivid(stream.color());
        // The low 8 bits of the seed set a phase from 0 to 2π.
        float phase = (stream.seed() & 0xff) / 255f * Mth.TWO_PI;

        Vector3f camera3 = new Vector3f((float) cameraPos.x, (float) cameraPos.y, (float) cameraPos.z);
        Vec3 chord = to.subtract(from);
        Vec3 ribSide = new Vec3(-chord.z, 0, chord.x);
        // A vertical or zero chord has no horizontal perpendicular, so this falls back to the X
        // axis.
        ribSide = ribSide.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : ribSide.normalize();
        Vec3 ribUp = ribSide.cross(chord.normalize()).normalize();
        // The +1 keeps zero-length chords drawable. Example: a chord of 3 gives length 4, so 28
        // blobs and a travel period of 46 × 4 × 0.5 = 92 ticks.
        float length = (float) chord.length() + 1f;

        // Copy to a local that is assigned only once, because ribSide is reassigned above and the
        // lambda can only capture effectively final locals.
        Vec3 side = ribSide;
        nodeCollector.submitCustomGeometry(poseStack, HexGlow.TYPE, (pose, consumer) -> {
            Vec3[] points = new Vec3[SEGMENTS + 1];
            float[] lift = new float[SEGMENTS + 1];
            for (int i = 0; i <= SEGMENTS; i++) {
                float t = Mth.lerp(i / (float) SEGMENTS, tail, head);
                points[i] = JarReach.arc(from, to, t)
                        .add(side.scale(0.02f * Mth.sin(t * 9f - gameTime * 0.15f + phase)));
                // Brightness fades at both ends and swells with the travelling pulse.
                lift[i] = ends(t, tail, head) * (0.45f + 0.55f * pulse(t, gameTime, phase));
            }
            strip(consumer, pose, points, lift, camera3, 0.2f, halo, 0.16f);  // glow
            strip(consumer, pose, points, lift, camera3, 0.05f, halo, 0.3f);  // core
        });

        // Blobs drift along the arc, each with its own offset and wobble, drawn only inside
        // the visible span.
        int drops = Math.max(5, Math.round(length * DROPS_PER_BLOCK));
        // One slot beyond the blob count leaves room for the mouth blob.
        List<float[]> blobs = new ArrayList<>(drops + 1);
        for (int i = 0; i < drops; i++) {
            float drive = hash(stream.seed() * 31 + i);
            // Blob i is placed at i/drops plus up to 0.6/drops of jitter, then wrapped to 0..1, so
            // the blobs stay evenly spread as they loop.
            float t = frac(gameTime / (TRAVEL_TICKS * length * 0.5f) + (i + drive * 0.6f) / drops);
            if (t < tail || t > head) continue;
            float wander = 0.045f + 0.035f * Mth.sin(t * Mth.PI);
            float spin = gameTime * 0.13f + i * 2.4f + phase;
            Vec3 at = JarReach.arc(from, to, t)
                    .add(ribSide.scale(Mth.cos(spin) * wander))
                    .add(ribUp.scale(Mth.sin(spin * 1.3f) * wander));
            float life = ends(t, tail, head);
            float size = (0.065f + 0.05f * drive) * (0.75f + 0.45f * pulse(t, gameTime, phase))
                    * life * (0.7f + 0.3f * Mth.sin(t * Mth.PI));
            // The frame advances every 4 ticks; each blob is offset by 3 frames.
            int slot = Math.floorMod((int) (gameTime / 4f) + i * 3, BLOB_FRAMES);
            blobs.add(HexFx.quad(at.x, at.y, at.z, size, slot, spin * 0.4f, 0.92f, core));
        }
        // While the tail is still at the source, a swelling blob sits at its mouth.
        if (tail < 0.05f) {
            // Full at tail 0, gone by tail 0.05, and grows in while head goes from 0 to 0.2.
            float charge = (1f - tail / 0.05f) * Math.min(1f, head * 5f);
            float pearl = (0.13f + 0.035f * Mth.sin(gameTime * 0.35f + phase)) * charge;
            int slot = Math.floorMod((int) (gameTime / 5f), BLOB_FRAMES);
            blobs.add(HexFx.quad(from.x, from.y + 0.05, from.z, pearl, slot, gameTime * 0.02f, 0.95f, core));
        }
        HexFx.sheet(poseStack, nodeCollector, camera, BLOB, BLOB_FRAMES, blobs);

        // Pulsing halo and mote where the stream arrives.
        if (head >= 0.98f) {
            float beat = pulse(1f, gameTime, phase);
            poseStack.pushPose();
            poseStack.translate(to.x, to.y, to.z);
            HexFx.sprite(poseStack, nodeCollector, camera, HexFx.HALO,
                    0.55f + 0.2f * beat, halo, (0.35f + 0.35f * beat) * (1f - tail));
            HexFx.sprite(poseStack, nodeCollector, camera, HexFx.MOTE,
                    0.16f + 0.06f * beat, RuneDrawing.mix(halo, 0xFFFFFF, 0.5f), 0.8f * (1f - tail));
            poseStack.popPose();
        }

        // Halo at the source while the tail is still there.
        if (tail < 0.05f) {
            poseStack.pushPose();
            poseStack.translate(from.x, from.y + 0.04, from.z);
            HexFx.sprite(poseStack, nodeCollector, camera, HexFx.HALO, 0.6f,
                    halo, 0.3f * (1f - tail / 0.05f) * Math.min(1f, head * 5f));
            poseStack.popPose();
        }
    }

    /** A bump of light travelling along the stream once every 30 ticks. */
    private static float pulse(float t, float gameTime, float phase) {
        float beat = frac(gameTime / 30f + phase);
        float d = Math.abs(t - beat);
        // Distance wraps around the arc ends. exp(-d²/0.01) gives 1 at d 0 and about 0.37 at d
        // 0.1.
        d = Math.min(d, 1f - d);
        return (float) Math.exp(-d * d / 0.01);
    }

    /** Stable 0..1 per-index jitter from a cheap integer hash. */
    private static float hash(int i) {
        // Only the low 16 bits are used, so the result covers 0 to 1 inclusive.
        int h = i * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA77;
        h ^= h >>> 13;
        return (h & 0xffff) / 65535f;
    }

    /** The fluid color: the stream hue moved partway toward its full-brightness version. */
    private static int liquid(int color) {
        return RuneDrawing.mix(color, vivid(color), 0.45f);
    }

    /** Fades a stream point out near the tail and the head of the visible span. */
    private static float ends(float t, float tail, float head) {
        // With the tail at the source, the fade starts at 0.5 and reaches 1 by t 0.02. Otherwise
        // it runs from 0 at the tail to 1 at tail + 0.08. The head end works the same way.
        float leave = tail <= 0f ? Math.min(1f, t / 0.04f + 0.5f) : (t - tail) / 0.08f;
        float arrive = head >= 1f ? Math.min(1f, (1f - t) / 0.04f + 0.5f) : (head - t) / 0.08f;
        return Mth.clamp(Math.min(leave, arrive), 0f, 1f);
    }

    private static float frac(float x) {
        return x - Mth.floor(x);
    }

    /** Keeps hue, scales the color so the brightest channel is at 255. */
    static int vivid(int color) {
        int r = color >> 16 & 0xff;
        int g = color >> 8 & 0xff;
        int b = color & 0xff;
        // The floor of 1 avoids dividing by zero and leaves black black. Example: 0x402010 gives a
        // lift of about 3.98, so 0xFF8040.
        int max = Math.max(1, Math.max(r, Math.max(g, b)));
        float lift = 255f / max;
        return Math.min(255, Math.round(r * lift)) << 16
                | Math.min(255, Math.round(g * lift)) << 8
                | Math.min(255, Math.round(b * lift));
    }

    /** Camera-facing ribbon along the points, fading from the centre line to transparent edges. */
    static void strip(VertexConsumer consumer, PoseStack.Pose pose, Vec3[] points, float[] lift, Vector3f camera,
                      float width, int color, float center) {
        Vector3f[] pos = new Vector3f[points.length];
        Vector3f[] rib = new Vector3f[points.length];
        for (int i = 0; i < points.length; i++) {
            // End points use a one-sided difference for their direction.
            Vec3 before = points[Math.max(0, i - 1)];
            Vec3 after = points[Math.min(points.length - 1, i + 1)];
            Vector3f along = new Vector3f(
                    (float) (after.x - before.x), (float) (after.y - before.y), (float) (after.z - before.z));
            pos[i] = new Vector3f((float) points[i].x, (float) points[i].y, (float) points[i].z);
            Vector3f across = along.cross(new Vector3f(camera).sub(pos[i]));
            // Zero when a segment points at the camera or has no length, so this falls back to up.
            if (across.lengthSquared() < 1e-10f) across.set(0, 1, 0);
            // Sets the length to half the width, one half for each side.
            rib[i] = across.normalize(width / 2f);
        }
        for (int i = 0; i < points.length - 1; i++) {
            int mid0 = argb(color, center * lift[i]);
            int mid1 = argb(color, center * lift[i + 1]);
            // Segments that are fully transparent at both ends are skipped.
            if ((mid0 >>> 24) == 0 && (mid1 >>> 24) == 0) continue;
            int edge = argb(color, 0f);
            // Two quads, one on each side of the centre line, each fading from the centre alpha to
            // 0 at the edge.
            for (int s = -1; s <= 1; s += 2) {
                Vector3f edge0 = new Vector3f(rib[i]).mul(s).add(pos[i]);
                Vector3f edge1 = new Vector3f(rib[i + 1]).mul(s).add(pos[i + 1]);
                vertex(consumer, pose, pos[i], mid0);
                vertex(consumer, pose, edge0, edge);
                vertex(consumer, pose, edge1, edge);
                vertex(consumer, pose, pos[i + 1], mid1);
            }
        }
    }

    private static int argb(int color, float alpha) {
        // Alpha is clamped and replaces any alpha already in the colour.
        return Math.round(Mth.clamp(alpha, 0f, 1f) * 255f) << 24 | (color & 0xffffff);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vector3f at, int color) {
        consumer.addVertex(pose, at.x, at.y, at.z).setColor(color);
    }
}
