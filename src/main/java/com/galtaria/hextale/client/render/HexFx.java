package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.RuneGlyphs;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Shared drawing helpers for the mod's glowing effects: camera-facing sprites, cubes, rune glyphs,
 * rings, line segments and beams, all drawn at full brightness.
 */
public final class HexFx {

    /** Soft radial halo. */
    public static final Identifier HALO = Hextale.id("textures/misc/orb_halo.png");
    /** Bright centred disc. */
    public static final Identifier CORE = Hextale.id("textures/misc/orb_core.png");
    /** Small mote sprite. */
    public static final Identifier MOTE = Hextale.id("textures/misc/mote.png");
    /** Flat white texture. */
    public static final Identifier WHITE = Hextale.id("textures/misc/white.png");
    /** Glint sheet of {@link #GLINT_FRAMES} frames. */
    public static final Identifier GLINT = Hextale.id("textures/misc/glint.png");
    /**
     * Must match the number of frames laid side by side in the glint texture.
     */
    public static final int GLINT_FRAMES = 4;

    /** Vapour sheet of {@link #VAPOUR_FRAMES} frames. */
    public static final Identifier VAPOUR = Hextale.id("textures/misc/vapour.png");
    /**
     * Must match the number of frames laid side by side in the vapour texture.
     */
    public static final int VAPOUR_FRAMES = 6;

    /** The hextech blue. */
    public static final int HEXTECH = 0x5CC8F2;

    private HexFx() {}

    /** Game time wraps at this period so the float animation clock keeps its precision. */
    private static final long CLOCK_PERIOD = 72000L;

    /**
     * Animation clock in ticks, in [0, 72000), so phases jump once per wrap. With no level it is
     * only the partial tick.
     */
    public static float time(@Nullable Level level, float partialTick) {
        return level == null ? partialTick : level.getGameTime() % CLOCK_PERIOD + partialTick;
    }

    /**
     * One camera-facing square of {@code size} with the given texture, tint and alpha, drawn from
     * both sides.
     */
    public static void sprite(PoseStack poseStack, SubmitNodeCollector collector, Quaternionfc camera,
            Identifier texture, float size, int color, float alpha) {
        poseStack.pushPose();
        poseStack.rotate(camera); // look back at the camera: the math stays 2D
        float s = size / 2F;
        // Eight vertices form the front quad and then the same corners in reverse winding.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(texture), (pose, c) -> {
            vertex(c, pose, -s, -s, 0F, 1F, color, alpha);
            vertex(c, pose, s, -s, 1F, 1F, color, alpha);
            vertex(c, pose, s, s, 1F, 0F, color, alpha);
            vertex(c, pose, -s, s, 0F, 0F, color, alpha);
            vertex(c, pose, -s, s, 0F, 0F, color, alpha); // back face: the quad always shows
            vertex(c, pose, s, s, 1F, 0F, color, alpha);
            vertex(c, pose, s, -s, 1F, 1F, color, alpha);
            vertex(c, pose, -s, -s, 0F, 1F, color, alpha);
        });
        poseStack.popPose();
    }

    /**
     * Many camera-facing quads in one submit, each from its own frame of a {@code frames}-frame
     * horizontal sheet.
     * <p>
     * Each quad is {@code {x, y, z, size, frame, roll, alpha, rgb}} as built by {@link #quad}.
     */
    public static void sheet(PoseStack poseStack, SubmitNodeCollector collector, Quaternionfc camera,
            Identifier texture, int frames, List<float[]> quads) {
        if (quads.isEmpty()) return;
        // The camera's right and up axes are worked out once and shared by every quad in the
        // submit.
        Vector3f right = camera.transform(new Vector3f(1F, 0F, 0F));
        Vector3f up = camera.transform(new Vector3f(0F, 1F, 0F));
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(texture), (pose, c) -> {
            for (float[] q : quads) {
                float size = q[3];
                if (size <= 0.002F || q[6] <= 0.004F) continue; // skip quads too small or faint to see
                // Roll turns the basis. Corners sit at ±r ±u, so size is half the edge: size 0.5
                // gives a 1-block quad. In sprite, size is the full edge.
                float cos = Mth.cos(q[5]) * size, sin = Mth.sin(q[5]) * size;
                Vector3f r = new Vector3f(right).mul(cos).add(new Vector3f(up).mul(sin));
                Vector3f u = new Vector3f(up).mul(cos).sub(new Vector3f(right).mul(sin));
                // Frame 2 of 4 samples u from 0.5 to 0.75.
                float u0 = q[4] / frames, u1 = (q[4] + 1F) / frames;
                int color = (int) q[7];
                vertex(c, pose, q[0] - r.x - u.x, q[1] - r.y - u.y, q[2] - r.z - u.z, u0, 1F, color, q[6]);
                vertex(c, pose, q[0] + r.x - u.x, q[1] + r.y - u.y, q[2] + r.z - u.z, u1, 1F, color, q[6]);
                vertex(c, pose, q[0] + r.x + u.x, q[1] + r.y + u.y, q[2] + r.z + u.z, u1, 0F, color, q[6]);
                vertex(c, pose, q[0] - r.x + u.x, q[1] - r.y + u.y, q[2] - r.z + u.z, u0, 0F, color, q[6]);
            }
        });
    }

    /** Packs one quad for {@link #sheet}; {@code frame} picks the sub-frame and {@code roll} spins it, radians. */
    public static float[] quad(double x, double y, double z, float size, int frame, float roll, float alpha, int rgb) {
        // Colour is masked to 24 bits, which a float holds exactly, so the cast in sheet gets it
        // back unchanged.
        return new float[] {(float) x, (float) y, (float) z, size, frame, roll, alpha, rgb & 0xFFFFFF};
    }

    /** A filled cube, 6 quads, centred on the origin. */
    public static void cube(PoseStack poseStack, SubmitNodeCollector collector, float size, int color, float alpha) {
        float h = size / 2F;
        // Packed once for all 24 vertices.
        int argb = RuneDrawing.argb(color, alpha);
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(CORE), (pose, c) -> {
            for (float[] f : CUBE_FACES) {
                for (int v = 0; v < 4; v++) {
                    // Face corners are ±1, so scaling by half the size gives an edge of size.
                    c.addVertex(pose, f[v * 3] * h, f[v * 3 + 1] * h, f[v * 3 + 2] * h).setColor(argb)
                            .setUv(CUBE_UVS[v][0], CUBE_UVS[v][1]).setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(15728880).setNormal(pose, f[12], f[13], f[14]);
                }
            }
        });
    }

    /**
     * A tumbling crystal: two nested, counter-rotating cubes. {@code intensity} lightens the inner
     * cube and raises the outer cube's alpha.
     */
    public static void crystal(PoseStack poseStack, SubmitNodeCollector collector,
            float time, float speed, float size, int color, float intensity) {
        poseStack.pushPose();
        poseStack.rotate(Axis.YP.rotationDegrees(time * speed));
        // The tilt wobbles between 23 and 47 degrees.
        poseStack.rotate(Axis.XP.rotationDegrees(35F + Mth.sin(time * 0.05F) * 12F));
        poseStack.rotate(Axis.ZP.rotationDegrees(45F));
        cube(poseStack, collector, size, RuneDrawing.lighten(color, 0.25F * intensity), 1F);
        poseStack.popPose();
        poseStack.pushPose();
        // The outer cube turns the other way at 0.7 times the speed.
        poseStack.rotate(Axis.YP.rotationDegrees(-time * speed * 0.7F));
        poseStack.rotate(Axis.ZP.rotationDegrees(30F));
        // The outer shell is 1.42 times the inner edge. Its alpha runs from 0.28 to 0.40 as
        // intensity goes from 0 to 1.
        cube(poseStack, collector, size * 1.42F, color, 0.28F + 0.12F * intensity);
        poseStack.popPose();
    }

    /**
     * A complex rune's glyph drawn as layered glow strokes. {@code reveal} ∈ [0,1] draws the glyph
     * in along its strokes, measured by arc length.
     */
    public static void glyph(PoseStack poseStack, SubmitNodeCollector collector, ComplexRune rune,
            float size, int color, float alpha) {
        glyph(poseStack, collector, rune, size, color, alpha, 1F);
    }

    public static void glyph(PoseStack poseStack, SubmitNodeCollector collector, ComplexRune rune,
            float size, int color, float alpha, float reveal) {
        // Nothing to draw if the glyph is nearly invisible or not yet revealed.
        if (alpha <= 0.01F || reveal <= 0F) return;
        List<float[]> segments = RuneGlyphs.glyph(rune);
        float total = 0F;
        for (float[] seg : segments) {
            // Each entry is a polyline of x,y pairs. i + 3 needs a whole next point, so a lone
            // point adds no length.
            for (int i = 0; i + 3 < seg.length; i += 2) {
                total += Mth.sqrt(Mth.square(seg[i + 2] - seg[i]) + Mth.square(seg[i + 3] - seg[i + 1]));
            }
        }
        // Reveal above 1 counts as 1. Reveal 0.5 on a glyph of total length 4 draws 2 units.
        final float[] drawn = new float[] { total * Math.min(1F, reveal) };
        int hot = RuneDrawing.mix(color, 0xFFFFFF, 0.7F); // core colour, mostly white
        collector.submitCustomGeometry(poseStack, HexGlow.TYPE, (pose, b) -> {
            // A local copy, so each run of the callback starts with the full budget.
            float left = drawn[0];
            for (float[] seg : segments) {
                for (int i = 0; i + 3 < seg.length && left > 0F; i += 2) {
                    float ax = seg[i], ay = seg[i + 1], bx = seg[i + 2], by = seg[i + 3];
                    float len = Mth.sqrt(Mth.square(bx - ax) + Mth.square(by - ay));
                    if (len > left) { // the last visible segment stops partway
                        float k = left / len;
                        bx = ax + (bx - ax) * k;
                        by = ay + (by - ay) * k;
                    }
                    // Goes negative after a cut segment, which stops every later stroke too.
                    left -= len;
                    // Maps glyph space, centred on 0.5 with y growing downward, to a square of
                    // size centred on the origin with y up.
                    float x0 = (ax - 0.5F) * size, y0 = (0.5F - ay) * size;
                    float x1 = (bx - 0.5F) * size, y1 = (0.5F - by) * size;
                    // three layers: wide faint bloom, body, and bright core
                    glowSegment(b, pose, x0, y0, x1, y1, size * 0.22F, color, alpha * 0.22F);
                    glowSegment(b, pose, x0, y0, x1, y1, size * 0.09F, color, alpha * 0.55F);
                    glowSegment(b, pose, x0, y0, x1, y1, size * 0.035F, hot, alpha);
                }
            }
        });
    }

    /**
     * A glowing ring of {@code radius} with {@code ticks} evenly spaced tick marks outside it.
     * Call with the pose pushed at the ring's centre.
     */
    public static void sigilRing(PoseStack poseStack, SubmitNodeCollector collector,
            float radius, int ticks, int color, float alpha) {
        if (alpha <= 0.01F) return;
        collector.submitCustomGeometry(poseStack, HexGlow.TYPE, (pose, b) -> {
            // 48 chords, 7.5 degrees each.
            int seg = 48;
            for (int i = 0; i < seg; i++) {
                float a0 = Mth.TWO_PI * i / seg, a1 = Mth.TWO_PI * (i + 1) / seg;
                glowSegment(b, pose, Mth.cos(a0) * radius, Mth.sin(a0) * radius,
                        Mth.cos(a1) * radius, Mth.sin(a1) * radius, radius * 0.08F, color, alpha);
            }
            for (int i = 0; i < ticks; i++) {
                float a = Mth.TWO_PI * i / ticks;
                // Ticks run from 1.04 to 1.16 of the radius. Their alpha of 1.3× is clamped to 1
                // in argbOf, so they reach full opacity sooner than the ring.
                glowSegment(b, pose, Mth.cos(a) * radius * 1.04F, Mth.sin(a) * radius * 1.04F,
                        Mth.cos(a) * radius * 1.16F, Mth.sin(a) * radius * 1.16F, radius * 0.07F, color, alpha * 1.3F);
            }
        });
    }

    /**
     * One glow stroke for {@link HexGlow}: two ribbons fanned off the centreline, opaque at the
     * centre and fading to alpha 0 at the outer edge.
     */
    private static void glowSegment(VertexConsumer buffer, PoseStack.Pose pose,
            float x0, float y0, float x1, float y1, float width, int color, float alpha) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = Mth.sqrt(dx * dx + dy * dy);
        // A zero-length stroke has no direction, and dividing by len would fail.
        if (len < 0.0001F) return;
        float w = width / 2F;
        float nx = -dy / len * w, ny = dx / len * w;
        // extend both ends by a quarter of the width so neighbouring strokes overlap
        float cx = dx / len * w * 0.5F, cy = dy / len * w * 0.5F;
        x0 -= cx;
        y0 -= cy;
        x1 += cx;
        y1 += cy;
        // Opaque along the centreline and fully transparent at the outer edge, which gives the
        // soft falloff.
        int mid = argbOf(color, alpha), edge = argbOf(color, 0F);
        // Each ribbon goes centre, edge, edge, centre, once for each side of the line.
        for (int side = -1; side <= 1; side += 2) {
            float sx = nx * side, sy = ny * side; // two ribbons fan off the one centerline
            glow(buffer, pose, x0, y0, mid);
            glow(buffer, pose, x0 + sx, y0 + sy, edge);
            glow(buffer, pose, x1 + sx, y1 + sy, edge);
            glow(buffer, pose, x1, y1, mid);
        }
    }

    private static void glow(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, int argb) {
        buffer.addVertex(pose, x, y, 0F).setColor(argb);
    }

    /** Packs {@code rgb} with {@code alpha} clamped to [0, 1]. */
    private static int argbOf(int rgb, float alpha) {
        // Alpha sits in the top byte. Alpha 0.5 rounds to 128.
        return Math.round(Mth.clamp(alpha, 0F, 1F) * 255F) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * A line of constant width, drawn from both sides.
     * Call with the pose already transformed into whatever space you work in.
     */
    public static void segment(VertexConsumer buffer, PoseStack.Pose pose,
            float x0, float y0, float x1, float y1, float z, float width, int color, float alpha) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = Mth.sqrt(dx * dx + dy * dy);
        if (len < 0.0001F) return;
        float w = width / 2F;
        float nx = -dy / len * w, ny = dx / len * w;
        // Each end grows by half the width, so the drawn length is len plus width.
        float ex = dx / len * w, ey = dy / len * w; // square caps, so joints close
        x0 -= ex;
        y0 -= ey;
        x1 += ex;
        y1 += ey;
        vertex(buffer, pose, x0 + nx, y0 + ny, z, 0F, 0F, color, alpha);
        vertex(buffer, pose, x0 - nx, y0 - ny, z, 0F, 1F, color, alpha);
        vertex(buffer, pose, x1 - nx, y1 - ny, z, 1F, 1F, color, alpha);
        vertex(buffer, pose, x1 + nx, y1 + ny, z, 1F, 0F, color, alpha);
        vertex(buffer, pose, x1 + nx, y1 + ny, z, 1F, 0F, color, alpha); // both sides, so it always shows
        vertex(buffer, pose, x1 - nx, y1 - ny, z, 1F, 1F, color, alpha);
        vertex(buffer, pose, x0 - nx, y0 - ny, z, 0F, 1F, color, alpha);
        vertex(buffer, pose, x0 + nx, y0 + ny, z, 0F, 0F, color, alpha);
    }

    /**
     * A camera-facing light ribbon stretched from the local origin to {@code (dx, dy, dz)},
     * textured with {@link #HALO}.
     */
    public static void beam(PoseStack poseStack, SubmitNodeCollector collector,
            float dx, float dy, float dz, float width, int color, float alpha, Vector3fc toCamera) {
        Vector3f b = new Vector3f(dx, dy, dz);
        Vector3f side = new Vector3f(toCamera).cross(b); // perpendicular to the beam, facing the camera
        if (side.lengthSquared() < 1.0e-6F) return; // looking straight down the beam
        // Scaled to half the width on each side, so the ribbon is width across.
        side.normalize(width / 2F);
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(HALO), (pose, c) ->
                quad(c, pose, side, b, color, alpha));
    }

    private static void quad(VertexConsumer c, PoseStack.Pose pose, Vector3f side, Vector3f b, int color, float alpha) {
        int argb = RuneDrawing.argb(color, alpha);
        // per corner: side offset, distance along the beam, u, v; v stays on the halo's middle row
        float[][] corners = {{-1, 0, 0, 0.5F}, {1, 0, 1, 0.5F}, {1, 1, 1, 0.5F}, {-1, 1, 0, 0.5F}};
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < 4; k++) { // second pass reverses the winding: double-sided
                // The second pass reverses the corners, so the ribbon shows from both sides.
                float[] v = corners[pass == 0 ? k : 3 - k];
                c.addVertex(pose, side.x * v[0] + b.x * v[1], side.y * v[0] + b.y * v[1], side.z * v[0] + b.z * v[1])
                        .setColor(argb).setUv(v[2], v[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(15728880).setNormal(pose, 0F, 1F, 0F);
            }
        }
    }

    /**
     * The flat form, with z fixed at 0.
     */
    public static void vertex(VertexConsumer c, PoseStack.Pose pose, float x, float y, float u, float v, int color, float alpha) {
        vertex(c, pose, x, y, 0, u, v, color, alpha);
    }

    public static void vertex(VertexConsumer c, PoseStack.Pose pose, float x, float y, float z, float u, float v, int color, float alpha) {
        // 15728880 is full block and sky light, so the vertex ignores world lighting.
        c.addVertex(pose, x, y, z).setColor(RuneDrawing.argb(color, alpha)).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose, 0F, 0F, 1F);
    }

    private static final float[][] CUBE_FACES = { // per face: 4 corners (xyz, CCW from outside) + normal
            {-1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1, 0, 0, 1},
            {1, -1, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 0, 0, -1},
            {1, -1, 1, 1, -1, -1, 1, 1, -1, 1, 1, 1, 1, 0, 0},
            {-1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1, -1, 0, 0},
            {-1, 1, 1, 1, 1, 1, 1, 1, -1, -1, 1, -1, 0, 1, 0},
            {-1, -1, -1, 1, -1, -1, 1, -1, 1, -1, -1, 1, 0, -1, 0},
    };
    /**
     * Texture v grows downward, so the first two corners, which are the lower ones on the side
     * faces, take v = 1.
     */
    private static final float[][] CUBE_UVS = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
}
