package com.galtaria.hextale.client.screen;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.HexGrid;
import com.galtaria.hextale.research.ResearchBoard;
import com.galtaria.hextale.research.ResearchSheet;
import com.galtaria.hextale.rune.Essence;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Draws one topic's hex sheet: the fog, the ink thread, the goal markers,
 * the element wells, and the burn-out animation.
 *
 * Coordinates: cells are laid out around the grid centre at (126, 144),
 * relative to the sheet origin.
 */
final class BoardView {

    // ---- sheet layout, shared with ResearchScreen's text placement ----

    /** Bounds of the sheet art. */
    static final int SHEET_X = 4, SHEET_Y = 24, SHEET_W = 244, SHEET_H = 234;

    // ---- geometry: unit pixels to grid pixels ----

    /** Pixel step between columns and between rows, a 7:6 ratio. */
    static final int COL_STEP = 14, ROW_STEP = 12;
    /** Drawn size of a cell. */
    static final int CELL = 13;
    /** Grid units to pixels. */
    private static final double KX = COL_STEP / (HexGrid.HS * HexGrid.SQ3), KY = ROW_STEP / (HexGrid.HS * 1.5);
    /** Grid centre, relative to the sheet origin. */
    static final int CX = 126, CY = 144;

    /** How many steps around itself each sight source sees. */
    private static final int SIGHT = 2;

    // ---- colours (0xRRGGBB) ----

    private static final int WALL = 0x241A2E, WALL_RIM = 0x4A3A66, DARK = 0x1A1226, DARK_RIM = 0x6A4A9A;
    /** Danger-number colours, by danger value. */
    private static final int[] DANGER = {0x8C7A60, 0x2A5FC0, 0x2E8A3A, 0xC03028, 0x6A2A9A, 0x8A2A1A, 0x1A6A7A};
    private static final int GOLD = 0xE0A21C, GOLD_DARK = 0x8A5A12;
    private static final int SEPIA = 0x5E4526;
    private static final int WELL = 13;
    /** Ink for spans that pay no essence. */
    private static final int FREE_INK = 0x8FB4C8;

    // ---- animation timings, millis ----

    private static final long FADE_MILLIS = 450;
    private static final long LIGHT_MILLIS = 700;
    private static final long SHAKE_MILLIS = 320;
    private static final long BIND_MILLIS = 1200;

    /** Where the sheet's blank paper lies, relative to the sheet origin. */
    private static final int PAPER_X = 8, PAPER_Y = 28, PAPER_W = 236, PAPER_H = 226;
    /**
     * The desk texture. This class blits its paper region only for the
     * burn-out, where the fresh paper slides up from below.
     */
    private static final Identifier DESK_TEXTURE = Hextale.id(
            "textures/gui/research_desk.png");

    /** Screen origin of the sheet, set by layout. */
    private int left, top;

    /** Which cells are currently in sight. */
    private final boolean[] visible = new boolean[HexGrid.COUNT];
    /** When each cell came into sight, for the fade; 0 for no fade. */
    private final long[] revealed = new long[HexGrid.COUNT];
    /** False until the first fog update after a reset, which shows without a fade. */
    private boolean fogPrimed;

    private final long[] litAt = new long[8];
    private int lastLit;

    /** Cell the last action was rejected at, and when. */
    private int shakeCell = -1;
    private long shakeStart;

    /** When the topic completed, for the binding animation. */
    private long bindStart;
    private boolean lastDone;

    // ---- burn-out: the sheet burning away ----

    private static final long BURN_MILLIS = 1500, CHAR_MILLIS = 450, SLIDE_MILLIS = 550;
    /** Block size of the burn mask, in screen pixels. */
    private static final int BURN_BLOCK = 2;
    private static final int
            EDGE = 7,            // px of flame ramp behind the front
            SCORCH = 10,         // px of scorched paper just ahead
            EMBERS = 36;         // flying flecks
    private static final long EMBER_MILLIS = 650;

    /** Lay the sheet's origin at (x, y). */
    void layout(int x, int y) {
        left = x;
        top = y;
    }

    /** Pixel x of a cell's centre, relative to the sheet origin. */
    static int px(int cell) {
        // Axial layout: each row shifts half a column. For q = 1, r = -1: x = 126 + 14 - 7 = 133.
        return CX + COL_STEP * HexGrid.q(cell) + (COL_STEP / 2) * HexGrid.r(cell);
    }

    /** Pixel y of a cell's centre, relative to the sheet origin. */
    static int py(int cell) {
        return CY + ROW_STEP * HexGrid.r(cell);
    }

    private int sx(int cell) {
        return left + px(cell);
    }

    private int sy(int cell) {
        return top + py(cell);
    }

    /** Cell under a screen coordinate, or -1. */
    int cellAt(double mouseX, double mouseY) {
        // Pixel offsets from the grid centre are turned back into grid units by dividing by the
        // same scale px and py use.
        double ux = ((mouseX - left - CX) - 0.5) / KX;
        double uy = ((mouseY - top - CY) - 0.5) / KY;
        return HexGrid.cellAt(ux, uy);
    }

    /** Screen position of a cell's centre. */
    int[] screen(int cell) {
        return new int[]{sx(cell), sy(cell)};
    }

    // ---- fog ----

    /** Forget everything seen; the next fog update fades in. */
    void freshSheet() {
        Arrays.fill(visible, false);
        fogPrimed = true;
    }

    /** Forget the previous sheet's animation state. */
    void reset() {
        fogPrimed = false;
        lastLit = -1;
        lastDone = false;
        Arrays.fill(litAt, 0L);
        shakeCell = -1;
    }

    /** The last action at `cell` was rejected - flash that cell. */
    void shake(int cell) {
        shakeCell = cell;
        shakeStart = Util.getMillis();
    }

    /**
     * Recompute sight: the centre, every seen cell and every thread cell
     * each see SIGHT steps around themselves.
     */
    void updateFog(BitSet seen, int[] thread) {
        long now = Util.getMillis();
        boolean[] next = new boolean[HexGrid.COUNT];
        // Cloned so adding the centre and thread cells leaves the caller's set unchanged.
        BitSet sources = (BitSet) seen.clone();
        sources.set(HexGrid.CENTRE);
        for (int cell : thread) {
            sources.set(cell);
        }
        for (int s = sources.nextSetBit(0); s >= 0; s = sources.nextSetBit(s + 1)) {
            for (int cell = 0; cell < HexGrid.COUNT; cell++) {
                // Cells already in sight skip the distance check.
                if (!next[cell] && HexGrid.steps(s, cell) <= SIGHT) {
                    next[cell] = true;
                }
            }
        }
        for (int cell = 0; cell < HexGrid.COUNT; cell++) {
            if (next[cell] && !visible[cell]) {
                // A stamp of 0 means no fade, so the first update after reset shows its cells at
                // once. freshSheet primes the flag so the next update fades in instead.
                revealed[cell] = fogPrimed ? now : 0;
            }
            visible[cell] = next[cell];
        }
        fogPrimed = true;
    }

    // ---- drawing ----

    void renderTopic(GuiGraphicsExtractor graphics, Font font, ResearchBoard board, int[] tree,
                     ResearchSheet.@Nullable Trace trace, boolean done, boolean drawing,
                     int hovered, int preview, int previewFrom, boolean ready, int head,
                     BitSet known, BitSet flags) {
        long now = Util.getMillis();
        float pulse = 0.5f + 0.5f * Mth.sin(now / 320f);
        int lit = trace == null ? 0 : trace.lit();
        noticeLit(board, lit, now);
        // The bind start is stamped only on the frame the topic turns done.
        if (done && !lastDone) {
            bindStart = now;
        }
        lastDone = done;

        int[] cells = ResearchSheet.cells(tree);
        boolean[] inked = new boolean[HexGrid.COUNT];
        for (int cell : cells) {
            inked[cell] = true;
        }

        // Pass 1: fog, stone, dark fields - the sheet's ground.
        for (int c = 0; c < HexGrid.COUNT; c++) {
            if (HexGrid.isCorner(c)) {
                continue;
            }
            int x = sx(c), y = sy(c);
            // 0 before the fade starts, 1 once it is complete; a cell with no stamp counts as
            // fully shown.
            float age = revealed[c] == 0 ? 1f : Math.min(1f, (now - revealed[c]) / (float) FADE_MILLIS);
            // Dark fields are drawn even while out of sight.
            boolean field = board.dark(c);
            if (!visible[c] && !field) {
                fog(graphics, x, y, c, now);
            } else {
                if (age < 1f && !field) {
                    fog(graphics, x, y, c, now); // fog underneath while the cell fades in
                }
                if (board.stone(c)) {
                    stone(graphics, x, y, c, age);
                } else if (field) {
                    if (inked[c] && board.cursed(c)) {
                        curse(graphics, x, y, now);
                    } else if (!inked[c] && !known.get(c)) {
                        darkField(graphics, x, y, c, now);
                        if (flags.get(c)) {
                            flag(graphics, x, y);
                        }
                    } else {
                        PixelArt.hex(graphics, x, y, CELL, argb(0x6A5A86, 0.55f), argb(0x6A4A9A, 0.9f));
                    }
                } else {
                    if (inked[c] && board.cursed(c)) {
                        curse(graphics, x, y, now);
                    } else {
                        // Wash: cells close to a corner take a hint of its essence.
                        Essence near = nearestCorner(board, c);
                        int tint = near == null ? 0xFFF8E8 : PixelArt.mix(0xFFF8E8, near.color(), 0.22f);
                        PixelArt.hex(graphics, x, y, CELL, argb(tint, 0.22f * age), argb(0x8C7047, 0.28f * age));
                    }
                }
            }
        }

        // Pass 2: the ink thread. Each span is drawn in the colour of the
        // essence it pays, or free ink where it pays none.
        int steps = tree.length / 2;
        // Once done, spans turn gold in order, finishing ahead of the bind pulse.
        int bound = done ? (int) Math.min(steps, (now - bindStart) / (float) BIND_MILLIS * steps * 1.5f) : 0;
        for (int i = 0; i < steps; i++) {
            // The trace may list fewer paying entries than there are spans; the rest are drawn in
            // free ink.
            Essence paying = trace != null && i < trace.paying().length ? trace.paying()[i] : null;
            int rgb = paying == null ? FREE_INK : PixelArt.onParchment(paying.color());
            if (done && i < bound) {
                rgb = PixelArt.mix(rgb, GOLD, 0.65f);
            }
            // The wall mark uses the span's end cell.
            threadSegment(graphics, tree[2 * i], tree[2 * i + 1], rgb, board.dark(tree[2 * i + 1]));
        }
        if (steps > 0) {
            // A moving fleck on every fourth span, or every fifth of the thread if that is more;
            // 30 spans put one on every sixth, five in all.
            int every = Math.max(4, steps / 5);
            float flow = now / 140f;
            for (int i = 0; i < steps; i += every) {
                // Each fleck's position is offset by 0.37 per span index so they do not move in
                // lockstep.
                float t = (flow + i * 0.37f) % 1f;
                int from = tree[2 * i], to = tree[2 * i + 1];
                int x = Math.round(sx(from) + (sx(to) - sx(from)) * t);
                int y = Math.round(sy(from) + (sy(to) - sy(from)) * t);
                PixelArt.fill(graphics, x, y, x + 2, y + 2, argb(done ? 0xFFF3C0 : 0xFFFFFF, 0.75f));
            }
        }

        // Goals.
        for (int i = 0; i < board.points().size(); i++) {
            ResearchBoard.Point p = board.points().get(i);
            int x = sx(p.cell()), y = sy(p.cell());
            // lit holds one bit per goal, bit i for points().get(i).
            boolean reached = (lit & 1 << i) != 0;
            // Each goal's animation clock is offset by 517 ms so markers do not pulse in step.
            goal(graphics, x, y, p.element(), reached, now + i * 517);
            // A stamp of 0 means the goal was never seen becoming lit, so no ring is drawn.
            float light = reached && i < litAt.length && litAt[i] != 0 ? (now - litAt[i]) / (float) LIGHT_MILLIS : 1f;
            if (light < 1f) { // the hit: an expanding ring of the element
                // The ring grows from 13 to 37 px over LIGHT_MILLIS; OR with 1 keeps the width
                // odd. At light = 0.5: 13 + 2 * 6 = 25.
                int width = (CELL + 2 * (int) (light * 12f)) | 1;
                PixelArt.hexRing(graphics, x, y, width, argb(p.element().color(), 1f - light));
                PixelArt.hexRing(graphics, x, y, width + 4, argb(0xFFF3C0, (1f - light) * 0.8f));
            }
        }

        // The centre oculus in the topic's action colour, with the unstable
        // hextech item on it once ready.
        int ox = sx(HexGrid.CENTRE), oy = sy(HexGrid.CENTRE);
        int action = board.topic().action().color();
        PixelArt.hex(graphics, ox, oy, 17, argb(0x5CC8F2, 0.25f + 0.2f * pulse), argb(action, 1f));
        PixelArt.hexRing(graphics, ox, oy, 19, argb(action, 0.35f + 0.35f * pulse));
        if (ready) {
            // Queued shapes are flushed so the item draws over the oculus.
            PixelArt.flush(graphics);
            graphics.item(new ItemStack(ModItems.UNSTABLE_HEXTECH.get()), ox - 8, oy - 8);
        }
        // Queued shapes are flushed before the danger numbers so the text sits on top.
        PixelArt.flush(graphics);

        // Pass 3: the danger numbers, on inked or known cells next to dark
        // fields - except the centre, goals and cursed cells.
        for (int c = 0; c < HexGrid.COUNT; c++) {
            if ((inked[c] || known.get(c)) && c != HexGrid.CENTRE
                    && board.pointAt(c) < 0 && board.nearDark(c) && !board.cursed(c)) {
                int danger = board.danger(c);
                String text = String.valueOf(danger);
                int x = sx(c) - font.width(text) / 2 + 1, y = sy(c) - 3;
                // Dangers past the end of the table share its last colour.
                graphics.text(font, text, x, y, 0xFF000000 | DANGER[Math.min(danger, DANGER.length - 1)], true);
            }
        }

        // The inkwell-compass while drawing, and a breathing ring round the
        // oculus while nothing has been drawn yet.
        if (!done && ready && drawing) {
            inkCompass(graphics, board, inked, head, now);
        }
        if (!done && ready && !drawing && tree.length == 0) {
            // Widths 21, 23 or 25, always odd.
            PixelArt.hexRing(graphics, ox, oy, 21 + 2 * Math.round(pulse * 2), argb(0xFFFFFF, 0.3f + 0.4f * pulse));
        }

        // The line from the thread's head to the previewed cell, dotted and
        // ringed at its end; otherwise a ring on the hovered cell.
        if (preview >= 0 && previewFrom >= 0) {
            int[] h = screen(previewFrom), p = screen(preview);
            // The dash phase steps through 0 to 3 every 90 ms, so the dots crawl toward the
            // preview.
            PixelArt.dotted(graphics, h[0], h[1], p[0], p[1], 2, 2, (int) ((now / 90) % 4), argb(0x3B2A1A, 0.8f));
            PixelArt.hexRing(graphics, p[0], p[1], CELL, argb(board.dark(preview) ? 0xE04A3A : 0xFFFFFF, 0.7f));
        } else if (hovered >= 0 && !drawing && !HexGrid.isCorner(hovered)
                && (visible[hovered] || board.dark(hovered))) {
            PixelArt.hexRing(graphics, sx(hovered), sy(hovered), CELL, argb(0xFFFFFF, 0.35f));
        }

        // A rejected action - a shaking red ring on its cell.
        if (shakeCell >= 0) {
            // The shake lasts 320 ms, decaying in both offset and alpha; after that the cell is
            // cleared.
            float t = (now - shakeStart) / (float) SHAKE_MILLIS;
            if (t < 1f) {
                int dx = Math.round(Mth.sin(t * 30f) * 2f * (1f - t));
                PixelArt.hexRing(graphics, sx(shakeCell) + dx, sy(shakeCell), CELL + 2, argb(0xE04A3A, 1f - t));
                PixelArt.hexRing(graphics, sx(shakeCell) + dx, sy(shakeCell), CELL, argb(0xE04A3A, (1f - t) * 0.7f));
            } else {
                shakeCell = -1;
            }
        }

        // The binding pulse: a ring in the topic's colour swelling out from
        // the oculus and fading.
        if (done) {
            float t = (now - bindStart) / (float) BIND_MILLIS;
            // The ring reaches full width, 13 + 80 = 93 px, at t = 1, when its alpha reaches 0.
            if (t < 1.4f) {
                int width = (CELL + 2 * (int) (Math.min(1f, t) * 40f)) | 1;
                PixelArt.hexRing(graphics, ox, oy, width, argb(board.topic().color(), Math.max(0f, 1f - t)));
            }
        }

        // The element wells at the corners.
        renderWells(graphics, board.essences());
    }

    /**
     * A goal marker. Unreached: a pale hex with a gold rim and ticks chasing
     * round it. Reached: filled with the element's colour.
     */
    private static void goal(GuiGraphicsExtractor graphics, int x, int y, Essence essence,
                             boolean reached, long now) {
        float pulse = 0.5f + 0.5f * Mth.sin(now / 300f);
        int color = essence.color();
        if (!reached) {
            // Six ticks, the brightest one moving round the marker.
            int lead = (int) ((now / 160) % 6);
            for (int k = 0; k < 6; k++) {
                double angle = Math.PI / 6 + k * Math.PI / 3; // offset by 30 degrees
                // The tick just behind the lead glows at 0.6, leaving a short trail.
                float bright = k == lead ? 1f : k == (lead + 5) % 6 ? 0.6f : 0.3f;
                int r0 = 9, r1 = r0 + 2 + Math.round(pulse * (k == lead ? 2f : 1f));
                PixelArt.line(graphics, x + (int) Math.round(Math.cos(angle) * r0), y + (int) Math.round(Math.sin(angle) * r0),
                        x + (int) Math.round(Math.cos(angle) * r1), y + (int) Math.round(Math.sin(angle) * r1),
                        argb(PixelArt.mix(GOLD, 0xFFF3C0, bright * 0.6f), 0.35f + 0.6f * bright));
            }
            PixelArt.hex(graphics, x, y, CELL + 4, argb(0xFFF8E6, 1f), argb(PixelArt.mix(GOLD_DARK, GOLD, pulse), 1f));
            PixelArt.hexRing(graphics, x, y, CELL + 2, argb(GOLD, 0.55f + 0.3f * pulse));
            PixelArt.essence(graphics, essence, x - 4, y - 4, 9, argb(PixelArt.onParchment(color), 1f));
        } else {
            PixelArt.hex(graphics, x, y, CELL + 4, argb(color, 1f), argb(GOLD_DARK, 1f));
            PixelArt.hexRing(graphics, x, y, CELL + 2, argb(GOLD, 0.9f));
            PixelArt.essence(graphics, essence, x - 4, y - 4, 9, 0xFF000000 | PixelArt.mix(PixelArt.onParchment(color), 0, 0.35f));
        }
    }

    /** The one-line goal prompt, its glyph gold once every goal is lit. */
    void renderGoals(GuiGraphicsExtractor graphics, Font font, ResearchBoard board, int lit, Component label) {
        int width = 12 + font.width(label);
        int x = left + CX - width / 2 - 10, y = top + PAPER_Y + 8;
        // With no goals, lit 0 already counts as all lit.
        boolean all = Integer.bitCount(lit) == board.points().size();
        PixelArt.hex(graphics, x, y, 9, argb(all ? GOLD : 0xFFF8E6, 1f), argb(GOLD_DARK, 1f));
        PixelArt.flush(graphics); // the text after the glyph
        graphics.text(font, label, x + 8, y - 4, 0xFF000000 | PixelArt.mix(GOLD_DARK, 0x2A1A0A, 0.4f), false);
    }

    private static void darkField(GuiGraphicsExtractor graphics, int x, int y, int cell, long now) {
        // The cell index shifts the phase so neighbouring fields do not breathe together.
        float drift = 0.5f + 0.5f * Mth.sin(now / 900f + cell * 0.61f);
        PixelArt.hex(graphics, x, y, CELL, argb(DARK, 0.92f), argb(DARK_RIM, 1f));
        PixelArt.fill(graphics, x - 2, y - 3, x + 1, y - 2, argb(0x8C7AB8, 0.35f + 0.35f * drift));
        PixelArt.fill(graphics, x + 1, y + 1, x + 3, y + 2, argb(0x8C7AB8, 0.2f + 0.2f * (1f - drift)));
    }

    /** Cursed: a dark red cell with a breathing rim and a red cross. */
    private static void curse(GuiGraphicsExtractor graphics, int x, int y, long now) {
        float glow = 0.6f + 0.4f * Mth.sin(now / 260f);
        PixelArt.hex(graphics, x, y, CELL, argb(0x2A0A0A, 0.95f), argb(0xB0302A, glow));
        int red = argb(0xE04A3A, 1f);
        PixelArt.line(graphics, x - 3, y - 3, x + 3, y + 3, red);
        PixelArt.line(graphics, x - 3, y + 3, x + 3, y - 3, red);
    }

    private static void flag(GuiGraphicsExtractor graphics, int x, int y) {
        PixelArt.fill(graphics, x - 1, y - 4, x, y + 4, argb(0xE8DCC0, 1f)); // mast
        PixelArt.fill(graphics, x, y - 4, x + 4, y - 2, argb(0xE04A3A, 1f)); // pennant
        PixelArt.fill(graphics, x, y - 2, x + 2, y - 1, argb(0xE04A3A, 1f));
        PixelArt.fill(graphics, x - 3, y + 4, x + 2, y + 5, argb(0xE8DCC0, 1f)); // base
    }

    /** Stamp newly lit points; the first frame after a reset only records. */
    private void noticeLit(ResearchBoard board, int lit, long now) {
        // After reset lastLit is -1, so the first frame only records the mask; goals already lit
        // when the sheet opens get no hit ring.
        if (lastLit >= 0) {
            int added = lit & ~lastLit;
            // Only the first eight goals, as many as litAt holds, get stamped.
            for (int i = 0; i < board.points().size() && i < litAt.length; i++) {
                if ((added & 1 << i) != 0) {
                    litAt[i] = now;
                }
            }
        }
        lastLit = lit;
    }

    /**
     * The inkwell-compass: while drawing, a breathing mark toward each
     * neighbour the thread may enter, in the colour of the essence that
     * step would pay. Inked cells and seen walls get no mark.
     */
    private void inkCompass(GuiGraphicsExtractor graphics, ResearchBoard board, boolean[] inked, int head, long now) {
        int hx = sx(head), hy = sy(head);
        int[] neighbours = HexGrid.neighbours(head);
        for (int k = 0; k < neighbours.length; k++) {
            int next = neighbours[k];
            // && binds tighter than ||, so this reads inked || (wall && (visible || corner)). A
            // wall still hidden in fog gets a mark like any open cell, so the compass gives
            // nothing away.
            if (inked[next] || board.wall(next) && (visible[next] || HexGrid.isCorner(next))) {
                continue;
            }
            Essence ink = ResearchSheet.paying(board, head, next);
            // Sequential, not synchronous: the offer chases around the rim.
            float breath = 0.6f + 0.4f * Mth.sin(now / 220f - k * 1.05f);
            // Each mark sits 55% of the way from the head to its neighbour.
            int x = hx + Math.round((sx(next) - hx) * 0.55f);
            int y = hy + Math.round((sy(next) - hy) * 0.55f);
            // Two darker bars form a plus; the bright 3 x 3 core goes on top.
            PixelArt.fill(graphics, x - 1, y - 2, x + 2, y + 3, argb(PixelArt.mix(ink.color(), 0, 0.45f), breath));
            PixelArt.fill(graphics, x - 2, y - 1, x + 3, y + 2, argb(PixelArt.mix(ink.color(), 0, 0.45f), breath));
            PixelArt.fill(graphics, x - 1, y - 1, x + 2, y + 2, argb(ink.color(), breath));
        }
    }

    private static boolean contains(int[] cells, int cell) {
        for (int c : cells) {
            if (c == cell) {
                return true;
            }
        }
        return false;
    }

    /**
     * One span of the ink line: a darker shadow one pixel down, then the ink
     * two pixels wide on top, and a dot at the end cell.
     */
    private void threadSegment(GuiGraphicsExtractor graphics, int from, int to, int rgb, boolean throughWall) {
        int x0 = sx(from), y0 = sy(from), x1 = sx(to), y1 = sy(to);
        int dark = argb(PixelArt.mix(rgb, 0, 0.35f), 0.9f);
        PixelArt.line(graphics, x0, y0 + 1, x1, y1 + 1, dark);
        PixelArt.line(graphics, x0, y0, x1, y1, argb(rgb, 1f));
        PixelArt.line(graphics, x0 + 1, y0, x1 + 1, y1, argb(rgb, 1f));
        PixelArt.fill(graphics, x1 - 1, y1 - 1, x1 + 2, y1 + 2, argb(rgb, 1f)); // dot the i
        if (throughWall) {
            PixelArt.hexRing(graphics, x1, y1, CELL, argb(0xC9D3E3, 0.8f)); // marks the entered cell
        }
    }

    /** Fog: a drifting translucent veil over an unseen cell. */
    private static void fog(GuiGraphicsExtractor graphics, int x, int y, int cell, long now) {
        // The cell index shifts the phase so the veil drifts unevenly across the sheet.
        float drift = 0.5f + 0.5f * Mth.sin(now / 1500f + cell * 0.37f);
        PixelArt.hex(graphics, x, y, CELL, argb(0x4A3520, 0.3f + 0.08f * drift), argb(0x4A3520, 0.18f));
    }

    private static void stone(GuiGraphicsExtractor graphics, int x, int y, int cell, float alpha) {
        PixelArt.hex(graphics, x, y, CELL, argb(WALL, alpha), argb(WALL_RIM, alpha));
        // A crack and a moss patch, to keep the stone from reading as padding.
        int crack = argb(0x0C0812, alpha);
        // Parity picks one of two crack shapes so neighbouring stones differ.
        if (cell % 2 == 0) {
            PixelArt.line(graphics, x - 3, y - 2, x, y + 1, crack);
            PixelArt.line(graphics, x, y + 1, x + 3, y - 1, crack);
        } else {
            PixelArt.line(graphics, x - 2, y + 2, x + 1, y - 2, crack);
            PixelArt.line(graphics, x + 1, y - 2, x + 3, y, crack);
        }
        PixelArt.fill(graphics, x - 2, y - 4, x, y - 3, argb(0x6A5890, alpha)); // a mossed corner
    }

    // ---- empty sheets ----

    /** Number of signs drawn around a blank sheet. */
    private static final int SIGNS = 6;

    /**
     * The empty sheet: the diary item, enlarged and bobbing at the centre
     * inside a pulsing ring.
     */
    void renderEmpty(GuiGraphicsExtractor graphics, boolean hovered) {
        long now = Util.getMillis();
        float pulse = 0.5f + 0.5f * Mth.sin(now / 320f);
        int ox = sx(HexGrid.CENTRE), oy = sy(HexGrid.CENTRE);
        // A faint parchment wash behind the diary, and a pulsing ring -
        // white while hovered, gold otherwise.
        PixelArt.hex(graphics, ox, oy, CELL * 2 + 1, argb(SEPIA, 0.12f), argb(SEPIA, 0.3f));
        PixelArt.hexRing(graphics, ox, oy, CELL * 2 + 5 + 2 * Math.round(pulse * 2), argb(hovered ? 0xFFFFFF : GOLD, 0.35f + 0.4f * pulse));
        PixelArt.flush(graphics);
        // The diary item at one and a half times its size.
        graphics.pose().pushMatrix();
        // A 16 px item scaled by 1.5 is 24 px wide, so -12 centres it; the pulse bobs it up to 2
        // px.
        graphics.pose().translate(ox - 12, oy - 13 - Math.round(pulse * 2));
        graphics.pose().scale(1.5f, 1.5f);
        graphics.item(new ItemStack(ModItems.RESEARCHERS_DIARY.get()), 0, 0);
        graphics.pose().popMatrix();
        // Unknown signs at the corners.
        renderSigns(graphics, Collections.nCopies(SIGNS, null));
    }

    // ---- the element wells ----

    private int[] well(int d) {
        int cell = HexGrid.cornerCell(d);
        return new int[]{sx(cell), sy(cell)};
    }

    /** The well whose circle the point is over, or -1. */
    int cornerAt(double mouseX, double mouseY) {
        for (int d = 0; d < 6; d++) {
            int[] at = well(d);
            // A well is hit within 7.5 px of its centre.
            if (Math.hypot(mouseX - at[0], mouseY - at[1]) <= 7.5) {
                return d;
            }
        }
        return -1;
    }

    /**
     * The element wells: a muted disc on each corner cell with its
     * essence's glyph.
     */
    private void renderWells(GuiGraphicsExtractor graphics, List<Essence> essences) {
        // Fewer than six essences leave the remaining wells blank.
        for (int d = 0; d < 6 && d < essences.size(); d++) {
            Essence essence = essences.get(d);
            int[] at = well(d);
            int muted = PixelArt.mix(essence.color(), 0xE8D6B0, 0.45f);
            PixelArt.disc(graphics, at[0], at[1], WELL, argb(muted, 1f), argb(SEPIA, 0.9f));
            PixelArt.essence(graphics, essence, at[0] - 4, at[1] - 4, 9,
                    argb(PixelArt.mix(PixelArt.onParchment(essence.color()), 0x1E140A, 0.3f), 1f));
        }
    }

    /**
     * Signs at the grid's six corners: an essence glyph where it is known,
     * a faint question mark otherwise.
     */
    private void renderSigns(GuiGraphicsExtractor graphics, List<@Nullable Essence> essences) {
        for (int d = 0; d < SIGNS; d++) {
            double[] corner = HexGrid.corner(d);
            // Corner positions are in grid units, scaled like cell centres.
            int x = left + CX + (int) Math.round(corner[0] * KX);
            int y = top + CY + (int) Math.round(corner[1] * KY);
            Essence essence = d < essences.size() ? essences.get(d) : null;
            if (essence != null) {
                // Known sign: the essence in a dark hex.
                PixelArt.hex(graphics, x, y, WELL + 2, argb(0x1E1608, 0.85f), argb(PixelArt.mix(essence.color(), 0, 0.2f), 1f));
                PixelArt.essence(graphics, essence, x - 4, y - 4, 9, argb(essence.color(), 1f));
            } else {
                PixelArt.hex(graphics, x, y, WELL + 2, argb(SEPIA, 0.12f), argb(SEPIA, 0.35f));
                PixelArt.fill(graphics, x - 1, y - 3, x + 2, y - 2, argb(SEPIA, 0.6f));
                PixelArt.fill(graphics, x + 1, y - 2, x + 2, y, argb(SEPIA, 0.6f));
                PixelArt.fill(graphics, x, y, x + 1, y + 1, argb(SEPIA, 0.6f));
                PixelArt.fill(graphics, x, y + 2, x + 1, y + 3, argb(SEPIA, 0.6f));
            }
        }
    }

    // ---- burn-out ----

    /**
     * A sheet burning away: its board, ink and trace as they were, the cell
     * the fire starts from, and when it started.
     */
    record Burn(ResearchBoard board, int[] tree, ResearchSheet.@Nullable Trace trace, int cell, long start) {
    }

    /** Draw one burn-out frame; returns false once the sheet is gone. */
    boolean renderBurn(GuiGraphicsExtractor graphics, Font font, Burn burn, @Nullable ResearchBoard next) {
        long now = Util.getMillis();
        long age = now - burn.start();
        // The whole burn lasts 1500 + 450 + 550 = 2500 ms; after that the caller gets false.
        if (age >= BURN_MILLIS + CHAR_MILLIS + SLIDE_MILLIS) {
            return false;
        }
        int x0 = left + PAPER_X, y0 = top + PAPER_Y;
        int ox = sx(burn.cell()), oy = sy(burn.cell());
        // The front travels out past the paper's farthest corner, so the
        // whole sheet is burned when the front stops.
        double reach = 0;
        for (int c = 0; c < 4; c++) {
            // Bit 0 and bit 1 of c pick the four paper corners.
            reach = Math.max(reach, Math.hypot(x0 + (c & 1) * PAPER_W - ox, y0 + (c >> 1) * PAPER_H - oy));
        }
        // The margin must outrun the edge noise: the block distance below carries up to 9 px of
        // noise and a block only chars once it lies more than EDGE (7) px behind the front, so the
        // front must pass the farthest corner by 16 px; 21 leaves 5 px spare.
        reach += 21;
        // The 1.35 power makes the front start slowly and speed up; age is clamped so the front
        // stops at reach.
        double front = reach * Math.pow(Math.min(1f, age / (float) BURN_MILLIS), 1.35);
        // The sheet under the flames stays drawn until the char has set in.
        if (age < BURN_MILLIS + 450) {
            // This call also runs noticeLit and sets lastDone to false, so the screen's own lit
            // and bind state is overwritten while the burn plays.
            renderTopic(graphics, font, burn.board(), burn.tree(), burn.trace(),
                    false, false, -1, -1, -1, true, burn.cell(), new BitSet(), new BitSet());
        }
        int seed = burn.cell() * 31 + (int) burn.start();
        // Adjacent blocks of one colour in a row merge into a single fill, which keeps the fill
        // count far below one per 2 px block.
        for (int by = y0; by < y0 + PAPER_H; by += BURN_BLOCK) {
            int run = 0, runX = x0;
            for (int bx = x0; bx < x0 + PAPER_W; bx += BURN_BLOCK) {
                // Distance from the block's centre, pushed by noise in [-9, 9] px so the front is
                // ragged rather than a clean circle.
                double d = Math.hypot(bx + BURN_BLOCK / 2.0 - ox, by + BURN_BLOCK / 2.0 - oy)
                        + noise(bx - x0, by - y0, seed) * 9f;
                int color = burnColor(bx - x0, by - y0, front - d, age, seed);
                if (color != run) { // flush the run even when it ends at 0
                    PixelArt.fill(graphics, runX, by, bx, by + BURN_BLOCK, run);
                    run = color;
                    runX = bx;
                }
            }
            // The last run of the row is still open when the inner loop ends.
            PixelArt.fill(graphics, runX, by, x0 + PAPER_W, by + BURN_BLOCK, run);
        }
        // Ignition: a bright point blooming at the centre before the front engulfs it.
        if (age < 300) {
            // A 300 ms bloom whose diameter grows from 6 to 34 px as it fades.
            float f = age / 300f;
            PixelArt.disc(graphics, ox, oy, 6 + 2 * Math.round(f * 14), argb(0xFFE9A0, 0.9f * (1f - f)), argb(0xFF8A1E, 1f - f));
        }
        // Flecks: sparks flung up from the burning front.
        for (int k = 0; k < EMBERS; k++) {
            // Each ember is offset by 97 ms so they spawn staggered, and the cycle index reseeds
            // its angle on every respawn.
            long shifted = age + k * 97;
            long cycle = shifted / EMBER_MILLIS;
            float phase = (shifted % EMBER_MILLIS) / (float) EMBER_MILLIS;
            // The time, since the burn started, at which this ember's current cycle began; embers
            // only spawn while the front is still moving.
            float born = age - phase * EMBER_MILLIS; // origin in the current cycle
            if (born < 0 || born > BURN_MILLIS) {
                continue;
            }
            double at = reach * Math.pow(born / (float) BURN_MILLIS, 1.35);
            // rnd gives [-1, 1], so the angle spans 0 to 2 pi.
            double angle = (rnd(k, (int) cycle, seed) + 1) * Math.PI;
            int px = ox + (int) Math.round(Math.cos(angle) * at + Math.sin(phase * 9 + k) * 2);
            int py = oy + (int) Math.round(Math.sin(angle) * at - phase * 18); // sparks rise
            // One pixel is kept back from the right and bottom edges so a 2 px fleck stays on the
            // paper.
            if (px < x0 || px >= x0 + PAPER_W - 1 || py < y0 || py >= y0 + PAPER_H - 1) {
                continue;
            }
            int size = phase < 0.35f ? 2 : 1;
            PixelArt.fill(graphics, px, py, px + size, py + size,
                    argb(PixelArt.mix(0xFFE070, 0xC0400A, phase), 1f - phase));
        }
        // After the char, blank paper from the desk texture slides up from
        // below, clipped to the paper, carrying the next board's wells.
        if (age > BURN_MILLIS + CHAR_MILLIS) {
            float t = (age - BURN_MILLIS - CHAR_MILLIS) / (float) SLIDE_MILLIS;
            // Ease-out cubic: at t = 0.5 the slide is 87.5% done.
            float eased = 1f - (1f - t) * (1f - t) * (1f - t); // ease-out cubic
            // The offset runs from -PAPER_H to 0 over the slide.
            int dy = -Math.round(PAPER_H * (1f - eased));
            PixelArt.flush(graphics);
            graphics.enableScissor(x0, y0, x0 + PAPER_W, y0 + PAPER_H);
            // A shadow along the rising paper's lower edge.
            PixelArt.fill(graphics, x0, y0 + PAPER_H + dy, x0 + PAPER_W, y0 + PAPER_H + dy + 4, argb(0x000000, 0.35f));
            PixelArt.flush(graphics); // the shadow before the desk under it
            // The source rectangle uses the same paper offsets as the sheet, so the fresh paper
            // lines up exactly.
            graphics.blit(RenderPipelines.GUI_TEXTURED, DESK_TEXTURE, x0, y0 + dy, PAPER_X, PAPER_Y, PAPER_W, PAPER_H,
                    468, 262);
            if (next != null) {
                graphics.pose().pushMatrix();
                graphics.pose().translate(0, dy); // the next board's wells ride along
                renderWells(graphics, next.essences());
                // Flushed inside the translated pose so the wells keep its offset.
                PixelArt.flush(graphics); // the rise before the scissor closes
                graphics.pose().popMatrix();
            }
            PixelArt.flush(graphics); // the slide-up before the scissor closes
            graphics.disableScissor();
        }
        return true;
    }

    /** Burn-mask colour at a depth behind the front (negative = ahead). */
    private static int burnColor(int x, int y, double depth, long age, int seed) {
        // Behind the flame rim: charred paper. About 5% of blocks (rnd above 0.9) glow as embers,
        // cooling to char over 40 px behind the rim.
        if (depth > EDGE) {
            // Positions are halved to give one hash value per 2 px block.
            float ember = rnd(x / 2, y / 2, seed + 7);
            if (ember > 0.9f && depth < EDGE + 40) {
                float cool = (float) ((depth - EDGE) / 40.0);
                float flicker = 0.6f + 0.4f * Mth.sin(age / 70f + ember * 40f);
                return argb(PixelArt.mix(0xFF7A1A, 0x1C1008, Math.min(1f, cool + 0.2f * (1f - flicker))), 1f);
            }
            // About 20% of blocks (rnd below -0.6) take the lighter char.
            return argb(ember < -0.6f ? 0x24160C : 0x1A0F07, 0.96f);
        }
        if (depth > 0) { // the wavering flame rim
            // e runs 0 to 1 across the rim: yellow to orange up to 0.6, then orange to dark red.
            float e = (float) (depth / EDGE);
            float flicker = 0.85f + 0.15f * Mth.sin(age / 55f + x * 0.7f + y * 0.3f);
            int rgb = e > 0.6f
                    ? PixelArt.mix(0xFF8A1E, 0x7A2408, (e - 0.6f) / 0.4f)
                    : PixelArt.mix(0xFFE070, 0xFF8A1E, e / 0.6f);
            return argb(rgb, flicker);
        }
        if (depth > -10) { // the scorch just ahead of the flame
            // Alpha falls from 0.55 at the flame to 0 at 10 px ahead.
            return argb(0x6A3A10, 0.55f * (float) (1 + depth / 10));
        }
        return 0;
    }

    /** Smooth value noise, deterministic per (pixel position, sheet). */
    private static float noise(int x, int y, int seed) {
        // Value noise on an 8 px lattice; each pixel blends the four corner values around it.
        int gx = Math.floorDiv(x, 8), gy = Math.floorDiv(y, 8);
        float fx = (x - gx * 8) / 8f, fy = (y - gy * 8) / 8f;
        // Smoothstep, so the blend has no visible creases at lattice lines.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        float top = Mth.lerp(fx, rnd(gx, gy, seed), rnd(gx + 1, gy, seed));
        float bottom = Mth.lerp(fx, rnd(gx, gy + 1, seed), rnd(gx + 1, gy + 1, seed));
        return Mth.lerp(fy, top, bottom);
    }

    /** Hash noise in [-1, 1] for an integer grid point. */
    private static float rnd(int x, int y, int seed) {
        // Java int multiplication wraps, so the hash always returns the same value for the same
        // inputs; the low 16 bits are mapped to [-1, 1].
        int h = x * 374761393 + y * 668265263 + seed * 1442695041;
        h = (h ^ h >>> 13) * 1274126177;
        return ((h ^ h >>> 16) & 0xFFFF) / 65535f * 2 - 1;
    }

    private static @Nullable Essence nearestCorner(ResearchBoard board, int cell) {
        Essence best = null;
        // Only corners within 0.55 grid units count; farther cells get no tint.
        double distance = 0.55;
        for (int d = 0; d < 6; d++) {
            double[] corner = HexGrid.corner(d);
            double dist = Math.hypot(HexGrid.cx(cell) - corner[0], HexGrid.cy(cell) - corner[1]);
            if (dist < distance) {
                distance = dist;
                best = board.essence(d);
            }
        }
        return best;
    }

    /** Whether a cell is currently in sight. */
    boolean visible(int cell) {
        return visible[cell];
    }

    private static int argb(int rgb, float alpha) {
        return PixelArt.argb(rgb, alpha);
    }
}
