package com.galtaria.hextale.client.screen.book;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.quest.Region;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/** Vine decoration for chemtech quests in the book: rings around nodes and vines along links, with leaves,
 *  blooms, dew, rust and smog that shift as the decay grows. */
final class Vines {
    /**
     * The stems and leaves in this class take their colours from VINE_LIGHT and VINE_DARK, not
     * from this constant.
     */
    static final int BRONZE = 0x8A8A4A;

    /** Vine stem colours */
    private static final int VINE_LIGHT = 0x6FA83E;
    private static final int VINE_DARK = 0x3E6A2A;
    /** Leaf body and its lighter middle pixel */
    private static final int LEAF = 0x7FD05A;
    private static final int LEAF_LIGHT = 0xB8EE88;
    /** What the vines fade toward as decay grows */
    private static final int WILTED = 0x7A6A3A;
    private static final int WILTED_DARK = 0x4A3E22;
    /** Rust speckles on a decayed ring */
    private static final int RUST = 0x9A4A26;
    /** Smog puffs rising from a heavily decayed ring */
    private static final int SMOG = 0x5A5650;
    /** Flower petal colours, picked by seed */
    private static final int[] PETALS = {0xF4A0C0, 0xF4F0E0, 0xC8A8F0};
    private static final int POLLEN = 0xFFD54A;
    /** The dewdrop on the ring, and the bud travelling along an unlit link */
    private static final int DEW = 0xD8F8FF;
    private static final int BUD = 0xD8F070;
    /** Chemtech parent chain depth at which the decay is full */
    private static final int DEEPEST = 6;

    private Vines() {}

    /** How much of a node's ring carries vines */
    enum Frame {
        NONE, FULL, HALF
    }

    /** Mixed chemtech and hextech parents give a half ring; otherwise a chemtech quest gets a full one */
    static Frame frame(Quest quest) {
        boolean chemtech = quest.region() == Region.CHEMTECH;
        boolean chemtechParent = false;
        boolean hextechParent = false;
        for (Quest parent : quest.parents()) {
            if (parent.region() == Region.CHEMTECH) chemtechParent = true;
            else hextechParent = true;
        }
        return chemtechParent && hextechParent ? Frame.HALF : chemtech ? Frame.FULL : Frame.NONE;
    }

    /** How long the unbroken chemtech parent chain is, capped at DEEPEST and scaled to 0 to 1 */
    static float decay(Quest quest) {
        float deep = 0;
        Quest parent = quest.parent();
        int depth = 0;
        // The walk stops at the first non-chemtech or missing parent. For example, three chemtech
        // ancestors give 3 / 6 = 0.5, and seven or more give 1.
        while (parent != null && parent.region() == Region.CHEMTECH && depth < DEEPEST) {
            deep++;
            depth++;
            parent = parent.parent();
        }
        return deep / DEEPEST;
    }

    /** The vine ring around a node; with frame set only the left half is drawn. */
    static void ring(GuiGraphicsExtractor g, int x, int y, int size, boolean frame, float decay, long now, int seed) {
        int bronze = PixelArt.mix(VINE_LIGHT, WILTED, decay);
        int shade = PixelArt.mix(VINE_DARK, WILTED_DARK, decay);
        PixelArt.Circle ring = PixelArt.Circle.of(size + 3);
        for (int i = 0; i < ring.pixels.length; i++) {
            float angle = ring.angles[i];
            // A cosine above zero means a pixel right of centre, so the half ring keeps the left
            // side only.
            if (frame && Mth.cos(angle) > 0) continue; // a half ring skips the right side
            int[] tile = ring.pixels[i];
            // light and dark bands alternating around the ring
            int color = Mth.sin(angle * 9 + seed) > 0 ? bronze : shade;
            PixelArt.fill(g, x + tile[0], y + tile[1], x + tile[0] + 1, y + tile[1] + 1, PixelArt.argb(color, 1.0F));
        }

        float radius = (size + 3) / 2.0F;
        // With a half ring the leaves spread over the left half only. That arc starts at HALF_PI
        // and spans PI.
        int leaves = frame ? 4 : 7;
        float span = frame ? Mth.PI : Mth.TWO_PI;
        float start = frame ? Mth.HALF_PI : seed * 0.37F;
        for (int i = 0; i < leaves; i++) {
            // decay past 0.4 strips the first leaves
            if (i < Math.round(leaves * Math.max(0, decay - 0.4F) / 0.6F)) continue;
            float angle = start + span * (i + 0.5F) / leaves + Mth.sin(now / 900.0F + i * 1.7F + seed) * 0.05F;
            leaf(g, x + Mth.cos(angle) * radius, y + Mth.sin(angle) * radius, angle + (i % 2 == 0 ? 0.6F : -0.6F),
                PixelArt.mix(LEAF, WILTED, decay), PixelArt.mix(LEAF_LIGHT, WILTED, decay));
        }

        // flowers just outside the ring, fading out as the decay nears 0.5
        if (decay < 0.5F) {
            // The flower's opacity 1 - 2 * decay reaches zero at 0.5, which matches this gate. At
            // decay 0.25 the petals are half transparent.
            for (int f = 0; f < (frame ? 1 : 2); f++) {
                float angle = start + span * (0.3F + f * 0.5F);
                flower(g, Math.round(x + Mth.cos(angle) * (radius + 1)), Math.round(y + Mth.sin(angle) * (radius + 1)),
                    PETALS[Math.floorMod(seed + f, PETALS.length)], 1 - decay * 2);
            }
        }

        // a dewdrop on the ring with an occasional glint
        if (decay < 0.4F) {
            float angle = start + span * 0.62F;
            int dx = Math.round(x + Mth.cos(angle) * radius);
            int dy = Math.round(y + Mth.sin(angle) * radius) + 1;
            // The swell is above zero only while the sine is above 2/3, so the glint shows for a
            // short part of each cycle.
            float swell = Mth.clamp(Mth.sin(now / 1100.0F + seed) * 3 - 2, 0, 1);
            PixelArt.fill(g, dx, dy, dx + 1, dy + 1, PixelArt.argb(DEW, 0.75F + 0.25F * swell));
            if (swell > 0) {
                PixelArt.fill(g, dx - 1, dy, dx + 2, dy + 1, PixelArt.argb(0xFFFFFF, 0.5F * swell));
                PixelArt.fill(g, dx, dy - 1, dx + 1, dy + 2, PixelArt.argb(0xFFFFFF, 0.5F * swell));
            }
        }

        // rust speckles on the inner ring, picked by a hash per pixel and denser with decay
        if (decay > 0.3F) {
            PixelArt.Circle tile = PixelArt.Circle.of(size);
            for (int i = 0; i < tile.pixels.length; i++) {
                // This hash uses the pixel index and seed but not the time. The same pixels rust
                // every frame instead of flickering.
                float grain = Mth.sin(i * 12.9898F + seed) * 43758.5453F;
                // The threshold grows from 0 at decay 0.3 to 0.42 at decay 1, so roughly 42% of
                // the inner pixels rust.
                if (grain - Mth.floor(grain) < (decay - 0.3F) * 0.6F) {
                    int[] p = tile.pixels[i];
                    PixelArt.fill(g, x + p[0], y + p[1], x + p[0] + 1, y + p[1] + 1, PixelArt.argb(RUST, 0.85F));
                }
            }
        }

        // smog rises from a heavily decayed ring, pollen drifts off a fresh one
        if (decay > 0.6F) {
            for (int i = 0; i < 3; i++) {
                float phase = (now / 2600.0F + i / 3.0F + seed * 0.13F) % 1.0F;
                int px = x + Math.round(Mth.sin(phase * 5 + i * 2.1F) * size * 0.3F);
                int py = y - Math.round(size * 0.4F + phase * size * 0.8F);
                // The opacity peaks at 0.3 at full decay and fades as each puff rises through its
                // phase.
                PixelArt.disc(g, px, py, 5 + Math.round(phase * 6), PixelArt.argb(SMOG, 0.3F * (decay - 0.6F) / 0.4F * (1 - phase)), 0);
            }
        } else if (decay < 0.3F) {
            for (int i = 0; i < 3; i++) {
                float phase = (now / 3400.0F + i / 3.0F + seed * 0.29F) % 1.0F;
                float angle = start + i * 2.1F + phase * 0.8F;
                int px = x + Math.round(Mth.cos(angle) * (radius + 2 + phase * 10));
                int py = y + Math.round(Mth.sin(angle) * (radius + 2 + phase * 10) - phase * 6);
                PixelArt.fill(g, px, py, px + 1, py + 1, PixelArt.argb(POLLEN, 0.8F * (1 - phase)));
            }
        }
    }

    /** One leaf: four pixels pointing along the angle, the middle one in the lighter colour */
    private static void leaf(GuiGraphicsExtractor g, float bx, float by, float angle, int color, int rim) {
        float ax = Mth.cos(angle);
        float ay = Mth.sin(angle);
        int x0 = Math.round(bx + ax);
        int y0 = Math.round(by + ay);
        int x1 = Math.round(bx + ax * 2.5F);
        int y1 = Math.round(by + ay * 2.5F);
        int x2 = Math.round(bx + ax * 2 - ay);
        int y2 = Math.round(by + ay * 2 + ax);
        int x3 = Math.round(bx + ax * 3.5F);
        int y3 = Math.round(by + ay * 3.5F);
        PixelArt.fill(g, x0, y0, x0 + 1, y0 + 1, PixelArt.argb(color, 1));
        PixelArt.fill(g, x2, y2, x2 + 1, y2 + 1, PixelArt.argb(color, 1));
        PixelArt.fill(g, x1, y1, x1 + 1, y1 + 1, PixelArt.argb(rim, 1));
        PixelArt.fill(g, x3, y3, x3 + 1, y3 + 1, PixelArt.argb(color, 1));
    }

    /** One flower: a plus of petals around a one-pixel pollen heart. */
    private static void flower(GuiGraphicsExtractor g, int cx, int cy, int petals, float open) {
        int petal = PixelArt.argb(petals, open);
        PixelArt.fill(g, cx - 1, cy, cx, cy + 1, petal);
        PixelArt.fill(g, cx + 1, cy, cx + 2, cy + 1, petal);
        PixelArt.fill(g, cx, cy - 1, cx + 1, cy, petal);
        PixelArt.fill(g, cx, cy + 1, cx + 1, cy + 2, petal);
        PixelArt.fill(g, cx, cy, cx + 1, cy + 1, PixelArt.argb(POLLEN, open));
    }

    /** A vine along a pixel path between nodes. An unlit one is fainter and has a bud travelling along it. */
    static void link(GuiGraphicsExtractor g, int[][] path, boolean lit, float decay, long now, int seed) {
        int bronze = PixelArt.mix(VINE_LIGHT, WILTED, decay);
        int shade = PixelArt.mix(VINE_DARK, WILTED_DARK, decay);
        float alpha = lit ? 0.9F : 0.6F;
        for (int i = 0; i < path.length; i++) {
            int[] p = path[i];
            int color = i / 3 % 2 == 0 ? bronze : shade; // colours alternate every three pixels
            PixelArt.fill(g, p[0], p[1], p[0] + 1, p[1] + 1, PixelArt.argb(color, alpha));
        }
        // a leaf every nine pixels, alternating sides, tilted forward along the path and swaying
        int leaf = PixelArt.mix(LEAF, WILTED, decay);
        int rim = PixelArt.mix(LEAF_LIGHT, WILTED, decay);
        // Leaves start at pixel 6 and stop while i + 2 is still on the path, so the tangent
        // lookups at i - 2 and i + 2 stay in bounds. A path needs at least 9 pixels for any leaf.
        for (int i = 6; i + 2 < path.length; i += 9) {
            // decay past 0.4 drops some of the leaves
            if (decay > 0.4F && Math.floorMod(i / 9 + seed, 3) < Math.round((decay - 0.4F) * 5)) continue;
            int[] before = path[i - 2];
            int[] after = path[i + 2];
            float tx = after[0] - before[0];
            float ty = after[1] - before[1];
            // The minimum of 1 avoids dividing by zero when the pixels before and after coincide.
            float length = Math.max(1, Mth.sqrt(tx * tx + ty * ty));
            float side = i / 9 % 2 == 0 ? 1 : -1;
            float sway = Mth.sin(now / 1000.0F + i * 0.7F + seed) * 0.1F;
            // The perpendicular gives the side, and the 0.6 of the tangent tilts the leaf forward
            // along the path.
            float nx = -ty / length * side + tx / length * 0.6F;
            float ny = tx / length * side + ty / length * 0.6F;
            leaf(g, path[i][0], path[i][1], (float) Math.atan2(ny, nx) + sway, leaf, rim);
        }

        if (!lit) {
            float along = (now % 2400L) / 2400.0F;
            // The min keeps the bud on the last pixel. An unlit link needs at least one path
            // pixel.
            int[] p = path[Math.min(path.length - 1, (int) (along * path.length))];
            float fade = 1 - along * 0.6F;
            PixelArt.fill(g, p[0] - 1, p[1], p[0] + 2, p[1] + 1, PixelArt.argb(BUD, 0.4F * fade));
            PixelArt.fill(g, p[0], p[1] - 1, p[0] + 1, p[1] + 2, PixelArt.argb(BUD, 0.4F * fade));
            PixelArt.fill(g, p[0], p[1], p[0] + 1, p[1] + 1, PixelArt.argb(0xF8FFD0, 0.9F * fade));
        }
    }
}
