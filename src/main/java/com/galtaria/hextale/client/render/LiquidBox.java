package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.galtaria.hextale.Hextale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Shared pool-liquid geometry: a rectangular prism textured with the essence_liquid sprite, drawn
 * fullbright on the translucent emissive layer. The top face is lightened toward white, the side
 * walls darken toward the bottom, and optional bubbles rise through the body.
 */
public final class LiquidBox {
    private static final Identifier LIQUID = Hextale.id("block/essence_liquid");
    private static final float SURFACE_LIGHT = 0.28f; // how far the surface is lightened toward white
    private static final float DEPTH_SHADE = 0.60f;   // side walls a shade under the surface

    private LiquidBox() {}

    private static TextureAtlasSprite sprite() {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(LIQUID);
    }

    /**
     * @param argb rgb on an alpha byte (the Flask's brewed colour, or the reagent's tint).
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector,
                              float minX, float minZ, float maxX, float maxZ,
                              float bottom, float top, int argb) {
        // This overload draws still liquid: no bubbles, with time and seed at zero.
        submit(poseStack, collector, minX, minZ, maxX, maxZ, bottom, top, argb, 0f, 0L, 0);
    }

    /**
     * @param argb      rgb on an alpha byte (the Flask's brewed colour, or the reagent's tint)
     * @param gameTime  game time in ticks at render time; bubbles rise on it
     * @param seed      per-block seed so neighbouring pools don't bubble in lockstep
     * @param bubbles   rising bubbles to thread through the liquid; 0 = still liquid
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector,
                              float minX, float minZ, float maxX, float maxZ,
                              float bottom, float top, int argb,
                              float gameTime, long seed, int bubbles) {
        // A zero, negative or sub-0.001 height draws nothing at all.
        if (top - bottom <= 0.001f) return;
        TextureAtlasSprite sprite = sprite();
        // The unsigned shift keeps a high alpha such as 0xE0 at 224 rather than going negative.
        int alpha = argb >>> 24;
        int rgb = argb & 0xFFFFFF;
        int topColor = alpha << 24 | RuneDrawing.mix(rgb, 0xFFFFFF, SURFACE_LIGHT);
        // The factor toward black is 1 - 0.60 = 0.40.
        int bottomColor = alpha << 24 | RuneDrawing.mix(rgb, 0x000000, 1f - DEPTH_SHADE);
        // The walls run from the unshaded colour at their top edge down to bottomColor at the
        // bottom.
        int sideColor = argb;

        collector.submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS),
                (pose, consumer) -> {
                    Box box = new Box(minX, minZ, maxX, maxZ, bottom, top, sprite);
                    box.top(consumer, pose, topColor);
                    box.sides(consumer, pose, sideColor, bottomColor);
                    for (int i = 0; i < bubbles; i++) box.bubble(consumer, pose, gameTime, seed, i, alpha);
                });
    }

    /**
     * The same liquid body with its corners notched inward by {@code cut}: the surface is three
     * overlapping rectangles and the side walls step around each notched corner.
     */
    public static void submitCutCorners(PoseStack poseStack, SubmitNodeCollector collector,
                                        float minX, float minZ, float maxX, float maxZ, float cut,
                                        float bottom, float top, int argb,
                                        float gameTime, long seed, int bubbles) {
        if (top - bottom <= 0.001f) return;
        TextureAtlasSprite sprite = sprite();
        int alpha = argb >>> 24;
        int rgb = argb & 0xFFFFFF;
        int topColor = alpha << 24 | RuneDrawing.mix(rgb, 0xFFFFFF, SURFACE_LIGHT);
        int bottomColor = alpha << 24 | RuneDrawing.mix(rgb, 0x000000, 1f - DEPTH_SHADE);
        // If cut reaches half the width or depth, mx0 meets or passes mx1 (or mz0 meets mz1) and
        // the strips collapse.
        float mx0 = minX + cut, mx1 = maxX - cut, mz0 = minZ + cut, mz1 = maxZ - cut;
        // Outline of the notched shape; segment s runs from corner s to corner s+1.
        float[][] walls = {{mx0, minZ}, {mx1, minZ}, {mx1, mz0}, {maxX, mz0},
                           {maxX, mz1}, {mx1, mz1}, {mx1, maxZ}, {mx0, maxZ},
                           {mx0, mz1}, {minX, mz1}, {minX, mz0}, {mx0, mz0}};
        collector.submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS),
                (pose, consumer) -> {
                    // A central strip plus the two side strips cover the notched surface.
                    new Box(mx0, minZ, mx1, maxZ, bottom, top, sprite).top(consumer, pose, topColor);
                    new Box(minX, mz0, mx0, mz1, bottom, top, sprite).top(consumer, pose, topColor);
                    new Box(mx1, mz0, maxX, mz1, bottom, top, sprite).top(consumer, pose, topColor);
                    // Walls follow the outline; bubbles stay within the inner square.
                    Box middle = new Box(mx0, mz0, mx1, mz1, bottom, top, sprite);
                    // The modulo joins the last corner back to the first, which closes the
                    // outline.
                    for (int i = 0; i < walls.length; i++)
                        middle.wall(consumer, pose, walls[i], walls[(i + 1) % walls.length], argb, bottomColor);
                    for (int i = 0; i < bubbles; i++) middle.bubble(consumer, pose, gameTime, seed, i, alpha);
                });
    }
    private record Box(float minX, float minZ, float maxX, float maxZ, float bottom, float top,
                       TextureAtlasSprite sprite) {
        /**
         * The input is clamped to 0..1, so coordinates outside the block pin to the sprite's edge
         * instead of reaching into a neighbouring atlas sprite.
         */
        float u(float px)  { return sprite.getU0() + (sprite.getU1() - sprite.getU0()) * Mth.clamp(px, 0f, 1f); }
        float v(float pz)  { return sprite.getV0() + (sprite.getV1() - sprite.getV0()) * Mth.clamp(pz, 0f, 1f); }

        void top(VertexConsumer consumer, PoseStack.Pose pose, int argb) {
            float[][] ring = {{minX, minZ}, {maxX, minZ}, {maxX, maxZ}, {minX, maxZ}};
            for (float[] p : ring) vertex(consumer, pose, p[0], top, p[1], u(p[0]), v(p[1]), argb, 0, 1, 0);
            // Reverse winding for the downward normal; same corner UVs — no culling either way.
            for (int i = 3; i >= 0; i--)
                vertex(consumer, pose, ring[i][0], top, ring[i][1], u(ring[i][0]), v(ring[i][1]), argb, 0, -1, 0);
        }

        void sides(VertexConsumer consumer, PoseStack.Pose pose, int sideArgb, int bottomArgb) {
            float[][] ring = {{minX, minZ}, {maxX, minZ}, {maxX, maxZ}, {minX, maxZ}};
            for (int i = 0; i < 4; i++) wall(consumer, pose, ring[i], ring[(i + 1) % 4], sideArgb, bottomArgb);
        }

        void wall(VertexConsumer consumer, PoseStack.Pose pose, float[] a, float[] b, int sideArgb, int bottomArgb) {
            // UV from the varying horizontal axis (X on north/south walls, Z on east/west).
            boolean alongX = a[1] == b[1];
            float ua = u(alongX ? a[0] : a[1]), ub = u(alongX ? b[0] : b[1]);
            float vTop = v(1 - top), vBottom = v(1 - bottom); // height maps to V, flipped
            // For example, a to b along +X at a fixed Z gives nx = 0 and nz = -1, so the minZ wall
            // of the ring faces -Z.
            float nx = Math.signum(b[1] - a[1]);  // horizontal normal perpendicular to the wall
            float nz = -Math.signum(b[0] - a[0]);
            vertex(consumer, pose, a[0], bottom, a[1], ua, vBottom, bottomArgb, nx, 0, nz);
            vertex(consumer, pose, b[0], bottom, b[1], ub, vBottom, bottomArgb, nx, 0, nz);
            vertex(consumer, pose, b[0], top, b[1], ub, vTop, sideArgb, nx, 0, nz);
            vertex(consumer, pose, a[0], top, a[1], ua, vTop, sideArgb, nx, 0, nz);
            // Reverse winding for the inward-facing normal; same UVs — no culling either way.
            vertex(consumer, pose, a[0], top, a[1], ua, vTop, sideArgb, -nx, 0, -nz);
            vertex(consumer, pose, b[0], top, b[1], ub, vTop, sideArgb, -nx, 0, -nz);
            vertex(consumer, pose, b[0], bottom, b[1], ub, vBottom, bottomArgb, -nx, 0, -nz);
            vertex(consumer, pose, a[0], bottom, a[1], ua, vBottom, bottomArgb, -nx, 0, -nz);
        }

        /** A closed cube: top, sides and bottom in one colour. */
        void cube(VertexConsumer consumer, PoseStack.Pose pose, int argb) {
            top(consumer, pose, argb);
            sides(consumer, pose, argb, argb);
            float[][] ring = {{minX, minZ}, {maxX, minZ}, {maxX, maxZ}, {minX, maxZ}};
            for (int i = 3; i >= 0; i--)
                vertex(consumer, pose, ring[i][0], bottom, ring[i][1], u(ring[i][0]), v(ring[i][1]), argb, 0, -1, 0);
        }

        /**
         * A single rising bubble. Each bubble has its own period and phase from the seed; position and
         * size are re-hashed once per rise cycle, so a bubble stays put while it climbs and then
         * reappears elsewhere. It fades out as it nears the surface.
         */
        void bubble(VertexConsumer consumer, PoseStack.Pose pose, float gameTime, long seed, int index, int alpha) {
            // Each bubble's period is 40 to 62 ticks.
            float period = 40 + Math.floorMod(seed * 31 + index * 17L, 23);
            // The floorMod(seed, 97) term offsets neighbouring blocks, and index * 37 offsets
            // bubbles within one pool.
            float age = (gameTime + index * 37 + Math.floorMod(seed, 97)) / period;
            int cycleIndex = (int) Math.floor(age);
            float phase = age - cycleIndex;
            // cycleIndex is part of the hash, so position and size change only when a new rise
            // begins.
            long h = (seed * 0x5851F42D4C957F2DL + index * 0x14057B7EF767814FL) + cycleIndex * 2862933555777941L;
            // Ten bits each give fx and fz in 0..1.
            float fx = (h >>> 20 & 0x3FF) / 1023f;
            float fz = (h >>> 40 & 0x3FF) / 1023f;
            float size = 0.5f / 16 + (h >>> 10 & 0x3) * 0.12f / 16; // half-size from 0.5 up to 0.86 px
            float inset = size + 0.025f; // keep the centre off the silhouette
            // The sway is at most 0.25 px, which is under the 0.4 px added to inset, so the bubble
            // stays inside the walls.
            float x = Mth.lerp(fx, minX + inset, maxX - inset) + Mth.sin(phase * 9f + index) * 0.25f / 16;
            float z = Mth.lerp(fz, minZ + inset, maxZ - inset);
            float y = Mth.lerp(phase, bottom + size, top - size);
            // A bubble of the largest size, about 0.054, needs a depth of at least about 0.16.
            if (top - bottom < size * 3f) return; // too shallow a brew for bubbles
            // Opacity holds at 90% of alpha up to phase 0.75, then falls to 0 at the surface. For
            // example, alpha 224 gives 201.
            int add = (int) (alpha * 0.9f * Math.min(1f, (1f - phase) * 4f)); // fade toward the surface
            int color = add << 24 | 0xFFFFFF;
            new Box(x - size, z - size, x + size, z + size, y - size, y + size, sprite).cube(consumer, pose, color);
        }
    }
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int argb, float nx, float ny, float nz) {
        // 15728880 = full-bright packed light
        consumer.addVertex(pose, x, y, z).setColor(argb).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose, nx, ny, nz);
    }
}
