package com.galtaria.hextale.client.screen.book;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.quest.Quest;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Animated auras drawn around a quest tile: a gold bloom, storm arcs or a
 * hextech orbit, depending on the quest's aura.
 */
final class Auras {

    private static final int GOLD = 0xE0B85A;
    private static final int ARC = 0x9FEFFF;
    private static final int HEXTECH = 0x5CC8F2;

    private Auras() {}

    static void draw(GuiGraphicsExtractor graphics, Quest quest, int size, long now) {
        int cx = quest.x(), cy = quest.y();
        // Per-quest offset on every phase, so neighboring tiles don't pulse and flicker in step.
        int seed = quest.index() * 7919;
        var aura = quest.aura();
        boolean round = true;
        switch (aura) {
            case GOLD -> gold(graphics, round, cx, cy, size, now, seed);
            case STORM -> storm(graphics, round, cx, cy, size, now, seed);
            case HEXTECH -> hextech(graphics, round, cx, cy, size, now, seed);
            // Auras other than these three draw nothing.
            default -> {
            }
        }
    }

    /** A breathing gold bloom with twinkling motes orbiting the tile. */
    private static void gold(GuiGraphicsExtractor graphics, boolean round, int cx, int cy, int size, long now, int seed) {
        float pulse = 0.5F + 0.5F * Mth.sin(now / 700.0F + seed);
        for (int ring = 0; ring < 4; ring++) {
            int inset = size + 6 + ring * 5;
            // Ring 0 has alpha 0.13 and ring 3 has 0.046, each scaled by 0.5 to 1 with the pulse.
            shape(graphics, round, cx, cy, inset, PixelArt.argb(GOLD, (0.13F - ring * 0.028F) * (0.5F + 0.5F * pulse)), 0);
        }
        // motes orbiting and twinkling around the tile
        float orbit = size * 0.85F;
        for (int i = 0; i < 6; i++) {
            // The six motes are 60 degrees apart. At 1400 ms per radian a full orbit takes about
            // 8.8 seconds.
            float phase = (now / 1400.0F) + (i * Mth.TWO_PI / 6);
            int mx = cx + Math.round(Mth.cos(phase) * orbit);
            int my = cy + Math.round(Mth.sin(phase) * orbit * 0.8F);
            float twinkle = 0.5F + 0.5F * Mth.sin(now / 250.0F + i * 1.3F + seed);
            PixelArt.fill(graphics, mx, my, mx + 1, my + 1, PixelArt.argb(0xFFF0C0, 0.4F + 0.6F * twinkle));
            if (twinkle > 0.8F) { // a bright mote gets a tiny cross sparkle
                PixelArt.fill(graphics, mx - 1, my, mx + 2, my + 1, PixelArt.argb(GOLD, 0.4F));
                PixelArt.fill(graphics, mx, my - 1, mx + 1, my + 2, PixelArt.argb(GOLD, 0.4F));
            }
        }
    }

    /** Crackling arcs: a faint blue haze with bolts flashing on a fast clock. */
    private static void storm(GuiGraphicsExtractor graphics, boolean round, int cx, int cy, int size, long now, int seed) {
        // the bolt flickers - new geometry a few times a second, not a smooth loop
        long flicker = now / 90L;
        float glow = 0.5F + 0.5F * Mth.sin(now / 160.0F + seed);
        shape(graphics, round, cx, cy, size + 6, PixelArt.argb(HEXTECH, 0.06F + 0.06F * glow), 0);
        for (int bolt = 0; bolt < 3; bolt++) {
            long h = hash(flicker * 31 + bolt * 977 + seed);
            if (h % 4 == 0) continue; // one flicker in four a bolt stays dark
            // Angle in 0.1-degree steps from the hash.
            float angle = (h % 3600) / 3600.0F * Mth.TWO_PI;
            float startR = size / 2.0F;
            float x = cx + Mth.cos(angle) * startR;
            float y = cy + Mth.sin(angle) * startR;
            // a jagged arc reaching outward from the tile's edge
            int segments = 3 + (int) ((h >> 8) & 1);
            for (int s = 0; s < segments; s++) {
                float reach = 3 + ((h >> (10 + s)) & 3);
                float kink = ((((h >> (14 + s * 2)) & 7)) - 3.5F) * 0.8F;
                float nx = x + Mth.cos(angle) * reach - Mth.sin(angle) * kink;
                float ny = y + Mth.sin(angle) * reach + Mth.cos(angle) * kink;
                // Alpha fades along the arc: 0.9, 0.72, 0.54, 0.36.
                int color = PixelArt.argb(ARC, 0.9F - s * 0.18F);
                PixelArt.line(graphics, Math.round(x), Math.round(y), Math.round(nx), Math.round(ny), color);
                PixelArt.line(graphics, Math.round(x) + 1, Math.round(y), Math.round(nx) + 1, Math.round(ny),
                        PixelArt.argb(HEXTECH, 0.25F)); // the blue cast along the arc
                x = nx;
                y = ny;
            }
            // A white pixel marks the arc's tip.
            PixelArt.fill(graphics, Math.round(x), Math.round(y), Math.round(x) + 1, Math.round(y) + 1, PixelArt.argb(0xFFFFFF, 0.9F));
        }
    }

    /** Blue dots circling the tile on an ellipse, each with a fading trail. */
    private static void hextech(GuiGraphicsExtractor graphics, boolean round, int cx, int cy, int size, long now, int seed) {
        float radius = size * 0.82F;
        for (int dot = 0; dot < 5; dot++) {
            float phase = (now / 900.0F) + (dot * Mth.TWO_PI / 5) + seed;
            // each dot trails three fading pixels behind it
            for (int tail = 0; tail < 4; tail++) {
                // Tail 0 is the head, and three more pixels follow 0.12 radians apart, fading from
                // 0.9 down to 0.24.
                float p = phase - tail * 0.12F;
                int px = cx + Math.round(Mth.cos(p) * radius);
                int py = cy + Math.round(Mth.sin(p) * (size * 0.45F)); // squashed into an ellipse
                int color = tail == 0 ? PixelArt.mix(HEXTECH, 0xFFFFFF, 0.5F) : HEXTECH;
                PixelArt.fill(graphics, px, py, px + 1, py + 1, PixelArt.argb(color, 0.9F - tail * 0.22F));
            }
        }
        shape(graphics, round, cx, cy, size + 4, PixelArt.argb(HEXTECH, 0.08F), 0);
    }

    private static void shape(GuiGraphicsExtractor graphics, boolean round, int cx, int cy, int size, int fill, int stroke) {
        // + binds before &, so a disc size is rounded up to even (7 and 8 both give 8), and a hex
        // size is forced odd (8 gives 9).
        if (round) PixelArt.disc(graphics, cx, cy, size + 1 & ~1, fill, stroke);
        else PixelArt.hex(graphics, cx, cy, size | 1, fill, stroke);
    }

    private static long hash(long v) {
        // Mixing steps so that neighboring inputs (consecutive flicker ticks, bolts) give
        // unrelated bits. abs keeps the modulo results used above non-negative.
        v *= 0x9E3779B97F4A7C15L;
        v ^= v >>> 31;
        v *= 0xBF58476D1CE4E5B9L;
        v ^= v >>> 27;
        return Math.abs(v);
    }
}
