package com.galtaria.hextale.thevoid;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

/**
 * The silhouette of a void, as a grid of cells.
 *
 * <p>Region ids:
 * <ul>
 *   <li>{@link #EMPTY} — no void here
 *   <li>{@link #DEAD} — a notch inside the body
 *   <li>{@link #LOOSE} — a loose scrap
 * </ul>
 * Cell kinds are {@link #BODY}, {@link #TOOTH} and {@link #FRAGMENT}.
 */
public final class VoidLayout {

    public static final byte EMPTY = -1;

    /**
     * Builders only hand out ids 0..8 (slit 0..3, scatter pieces up to 5, overlays up to 4, inner
     * patches 5..8), so these two never collide with a drawn region.
     */
    public static final byte DEAD = 15;      // a notch inside the body
    public static final byte LOOSE = 14;     // a detached scrap

    public static final byte BODY = 0;
    public static final byte TOOTH = 1;      // a point reaching out
    public static final byte FRAGMENT = 2;   // away from the body

    private static final int MARGIN = 5;

    public final VoidShape shape;
    public final float size;
    public final int seed;

    /** World length of one grid cell, in blocks. */
    public final float cell;

    public final int width;
    public final int height;
    /** Grid offset that centres the layout on world (0,0). */
    public final int originX;
    public final int originY;

    private final byte[] region;
    /** Non-zero where a cell is a protrusion (a tooth or a fragment) rather than the body. */
    private final byte[] kind;
    /** Reveal threshold for every cell, so the arrival can sweep cell by cell. */
    private final float[] delay;
    /** Indices of all body cells, and of the body cells on the edge. */
    private final int[] body;
    private final int[] rim;

    private VoidLayout(final VoidShape shape, final float size, final int seed) {
        this.shape = shape;
        this.size = size;
        this.seed = seed;

        // Unclamped, the long axis is about 13 cells: size 2.6 gives a cell of 0.2. Below 2.08 the
        // cell stays 0.16 and above 5.46 it stays 0.42, so the cell count changes instead.
        this.cell = Mth.clamp(size / 13.0f, 0.16f, 0.42f);

        // For GATE at size 2.6: longN = 13 and shortN = round(2.6 × 0.8 / 0.2) = 10, giving a 20 ×
        // 23 grid. X holds the short axis, so no shape is wider than tall.
        final int longN = Math.max(4, Math.round(size / cell));
        final int shortN = Math.max(2, Math.round(size * shape.aspect() / cell));
        // Leave an empty margin on every side of the silhouette.
        this.width = shortN + MARGIN * 2;
        this.height = longN + MARGIN * 2;
        // Integer division truncates toward zero: height 23 gives originY = -11, so row 11 starts
        // at local y 0.
        this.originX = -this.width / 2;
        this.originY = -this.height / 2;

        this.region = new byte[this.width * this.height];
        this.kind = new byte[this.width * this.height];
        this.delay = new float[this.width * this.height];
        Arrays.fill(this.region, EMPTY);

        // Salted per shape so that two shapes that roll the same seed still differ.
        final RandomSource g = RandomSource.create(seed * 0x9E3779B97F4A7C15L + shape.ordinal());

        final int x0 = MARGIN;
        final int y0 = MARGIN;

        // Every builder writes into 1..width-2; the one-cell border is never drawn into.
        switch (shape) {
            case GATE -> this.gate(g, x0, y0, shortN, longN);
            case EYE -> this.eye(g, x0, y0, shortN, longN);
            case SLIT -> this.slit(g, x0, y0, shortN, longN);
            case SCATTER -> this.scatter(g, x0, y0, shortN, longN);
            // Shares the gate builder; it differs only through the salt.
            case BREACH -> this.gate(g, x0, y0, shortN, longN);
        }

        // Every step draws from the same generator in a fixed order, so reordering these calls or
        // adding a draw changes every layout already built from a given seed. Bites come before
        // deadCells, so dead cells are chosen against the bitten edge.
        this.bites(g, 2 + g.nextInt(3) + Math.round(size * 0.4f));
        this.deadCells(g, 1 + g.nextInt(3));
        // Runs before teeth and fragments, so body delays are scaled to the body alone and the
        // protrusions then write their own later delays.
        this.timeline(g);
        this.teeth(g, Math.max(3, Math.round((shortN + longN) * 0.3f)));
        // Last, so scraps also keep clear of teeth. For size 2.6 this asks for 6..8 scraps.
        this.fragments(g, 3 + g.nextInt(3) + Math.round(size));

        // Built from the final mask, so sampling never has to walk the whole grid.
        int bodyN = 0;
        int rimN = 0;
        // The first pass only counts, so both arrays are sized exactly.
        for (int i = 0; i < this.region.length; i++) {
            if (this.region[i] != EMPTY && this.kind[i] == BODY) {
                bodyN++;
                if (this.edge(i % this.width, i / this.width)) {
                    rimN++;
                }
            }
        }
        this.body = new int[bodyN];
        this.rim = new int[rimN];
        int b = 0;
        int r = 0;
        for (int i = 0; i < this.region.length; i++) {
            if (this.region[i] != EMPTY && this.kind[i] == BODY) {
                this.body[b++] = i;
                if (this.edge(i % this.width, i / this.width)) {
                    this.rim[r++] = i;
                }
            }
        }
    }

    /**
     * Access-ordered and capped at 64, so the least recently used layout is dropped first.
     * computeIfAbsent on the synchronized wrapper builds under its lock. One instance is shared by
     * every caller with the same key, and only the constructor writes its arrays.
     */
    private static final Map<Long, VoidLayout> CACHE =
            Collections.synchronizedMap(new LinkedHashMap<Long, VoidLayout>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(final Map.Entry<Long, VoidLayout> eldest) {
                    return size() > 64;
                }
            });

    /** Builds (and memoises) the layout for a void. */
    public static VoidLayout of(final VoidShape shape, final float size, final int seed) {
        final long key = ((long) seed << 32) ^ ((long) shape.ordinal() << 24) ^ Float.floatToIntBits(size);
        final VoidLayout hit = CACHE.computeIfAbsent(key, k -> new VoidLayout(shape, size, seed));
        if (hit.shape == shape && hit.seed == seed
                && Float.floatToIntBits(hit.size) == Float.floatToIntBits(size)) {
            return hit;
        }
        // Another void shares this key; build this one and keep it in that key's place.
        final VoidLayout built = new VoidLayout(shape, size, seed);
        CACHE.put(key, built);
        return built;
    }

    private void gate(final RandomSource g, final int x0, final int y0, final int w, final int h) {
        // Sides pull in by 0..inset cells across and 0..1 along the long axis; w = 10 gives inset
        // 1.
        final int inset = Math.max(1, w / 8);
        this.fill(x0 + g.nextInt(inset + 1), y0 + g.nextInt(2), x0 + w - 1 - g.nextInt(inset + 1),
                y0 + h - 1 - g.nextInt(2), BODY);
        this.overlays(g, x0, y0, w, h, 2 + g.nextInt(3));
        this.inner(g, x0, y0, w, h, 2 + g.nextInt(2));
    }

    private void eye(final RandomSource g, final int x0, final int y0, final int w, final int h) {
        final float cx = x0 + w / 2.0f;
        final float cy = y0 + h / 2.0f;
        // The outline's reach varies per angular wedge, so the silhouette is uneven.
        final int wedges = 10;
        final float[] reach = new float[wedges];
        for (int i = 0; i < wedges; i++) {
            reach[i] = 0.88f + g.nextFloat() * 0.24f;
        }
        // Scans two cells past the box because a wedge may reach beyond the half-axes.
        for (int cy2 = y0 - 2; cy2 < y0 + h + 2; cy2++) {
            for (int cx2 = x0 - 2; cx2 < x0 + w + 2; cx2++) {
                final float dx = (cx2 + 0.5f - cx) / (w / 2.0f);
                final float dy = (cy2 + 0.5f - cy) / (h / 2.0f);
                // atan2 gives -π..π, mapped to 0..1; the min keeps an angle of exactly π in the
                // last wedge.
                final float a = (float) Math.atan2(dy, dx) / (Mth.TWO_PI) + 0.5f;
                final int wedge = Math.min(wedges - 1, (int) (a * wedges));
                // The test is on squared distance, so reach 0.88..1.12 scales the radius by about
                // 0.94..1.06.
                if (dx * dx + dy * dy <= reach[wedge]) {
                    this.set(cx2, cy2, BODY);
                }
            }
        }
        this.overlays(g, x0 + 1, y0 + 1, w - 2, h - 2, 1 + g.nextInt(2));
        this.inner(g, x0, y0, w, h, 2 + g.nextInt(3));
    }

    private void slit(final RandomSource g, final int x0, final int y0, final int w, final int h) {
        int phase = 0;
        int region = BODY;
        for (int y = y0; y < y0 + h; ) {
            // (w - sw) / 2 is 0 for all three widths, so a band always starts at x0 + phase and
            // only its right end varies.
            final int rows = Math.min(y0 + h - y, 2 + g.nextInt(3));
            final int sw = Math.max(2, w + g.nextInt(3) - 1);
            final int cx = x0 + (w - sw) / 2 + phase;
            this.fill(cx, y, cx + sw - 1, y + rows - 1, region);
            // Each band after the first cycles through region ids 1..3.
            region = region % 3 + 1;
            phase = Mth.clamp(phase + g.nextInt(3) - 1, -1, 1);
            y += rows;
        }
    }

    /** A core plus a few overlapping pieces, each with its own region id. */
    private void scatter(final RandomSource g, final int x0, final int y0, final int w, final int h) {
        final int mw = Math.max(3, Math.round(w * (0.5f + g.nextFloat() * 0.2f)));
        final int mh = Math.max(3, Math.round(h * (0.5f + g.nextFloat() * 0.2f)));
        final int mx = x0 + (w - mw) / 2;
        final int my = y0 + (h - mh) / 2;
        this.fill(mx, my, mx + mw - 1, my + mh - 1, BODY);

        final int pieces = 3 + g.nextInt(3);
        // Each later fill overwrites what it covers, including the core.
        for (int i = 1; i <= pieces; i++) {
            final int pw = Math.max(2, Math.round(w * (0.2f + g.nextFloat() * 0.25f)));
            final int ph = Math.max(2, Math.round(h * (0.2f + g.nextFloat() * 0.25f)));
            final int px = x0 + g.nextInt(Math.max(1, w - pw + 1));
            final int py = y0 + g.nextInt(Math.max(1, h - ph + 1));
            this.fill(px, py, px + pw - 1, py + ph - 1, i);
        }
    }

    /**
     * Edges 0 and 1 run along the width on the high-y and low-y sides, 2 and 3 along the height on
     * the high-x and low-x sides. Each strip reaches 1..2 cells outside the box and 2..4 in.
     */
    private void overlays(final RandomSource g, final int x0, final int y0, final int w, final int h, final int n) {
        for (int i = 0; i < n; i++) {
            final int edge = g.nextInt(4);
            final int along = Math.max(2, Math.round((edge < 2 ? w : h) * (0.3f + g.nextFloat() * 0.3f)));
            final int out = 1 + g.nextInt(2);
            final int in = 2 + g.nextInt(3);
            final int at = g.nextInt(Math.max(1, (edge < 2 ? w : h) - along + 1));
            final int region = 1 + i;
            switch (edge) {
                case 0 -> this.fill(x0 + at, y0 + h - in, x0 + at + along - 1, y0 + h - 1 + out, region);
                case 1 -> this.fill(x0 + at, y0 - out, x0 + at + along - 1, y0 + in - 1, region);
                case 2 -> this.fill(x0 + w - in, y0 + at, x0 + w - 1 + out, y0 + at + along - 1, region);
                default -> this.fill(x0 - out, y0 + at, x0 + in - 1, y0 + at + along - 1, region);
            }
        }
    }

    private void inner(final RandomSource g, final int x0, final int y0, final int w, final int h, final int n) {
        for (int i = 0; i < n; i++) {
            final int pw = Math.max(2, Math.round(w * (0.25f + g.nextFloat() * 0.25f)));
            final int ph = Math.max(2, Math.round(h * (0.2f + g.nextFloat() * 0.25f)));
            // When the patch is too big to fit, the bound falls to 1, it starts at x0 + 1 and may
            // overrun the outline, where on() leaves cells alone.
            final int px = x0 + 1 + g.nextInt(Math.max(1, w - pw - 1));
            final int py = y0 + 1 + g.nextInt(Math.max(1, h - ph - 1));
            for (int y = py; y < py + ph; y++) {
                for (int x = px; x < px + pw; x++) {
                    // Only relabel cells the outline already filled.
                    if (this.on(x, y)) {
                        this.region[x + y * this.width] = (byte) (5 + i);
                    }
                }
            }
        }
    }

    /** Cuts small gaps into the edge of the silhouette. */
    private void bites(final RandomSource g, int n) {
        // Four tries per bite, so fewer than n may be cut. Each bite spreads toward +x and +y,
        // 1..2 wide and 1..3 tall, and may clear cells behind the edge too.
        for (int tries = 0; tries < n * 4 && n > 0; tries++) {
            final int cx = g.nextInt(this.width);
            final int cy = g.nextInt(this.height);
            if (!this.on(cx, cy) || !this.edge(cx, cy)) {
                continue;
            }
            final int w = 1 + g.nextInt(2);
            final int h = 1 + g.nextInt(3);
            for (int y = cy; y < cy + h; y++) {
                for (int x = cx; x < cx + w; x++) {
                    if (this.inside(x, y)) {
                        this.region[x + y * this.width] = EMPTY;
                    }
                }
            }
            n--;
        }
    }

    /** Marks a few interior cells as dead notches. */
    private void deadCells(final RandomSource g, int n) {
        // Twenty tries per notch; a thin silhouette may get fewer than n. A dead cell still counts
        // as filled.
        for (int tries = 0; tries < n * 20 && n > 0; tries++) {
            final int cx = g.nextInt(this.width);
            final int cy = g.nextInt(this.height);
            if (!this.on(cx, cy) || this.edge(cx, cy)) {
                continue;
            }
            // Only cells surrounded on the diagonals as well.
            if (!this.on(cx - 1, cy - 1) || !this.on(cx + 1, cy + 1)
                    || !this.on(cx - 1, cy + 1) || !this.on(cx + 1, cy - 1)) {
                continue;
            }
            this.region[cx + cy * this.width] = DEAD;
            n--;
        }
    }

    private void timeline(final RandomSource g) {
        final float cx = this.width / 2.0f;
        final float cy = this.height / 2.0f;
        // Normalised by the farthest filled cell.
        float far = 0;
        for (int i = 0; i < this.region.length; i++) {
            if (this.region[i] != EMPTY) {
                far = Math.max(far, Mth.length(i % this.width + 0.5f - cx, i / this.width + 0.5f - cy));
            }
        }
        for (int i = 0; i < this.region.length; i++) {
            if (this.region[i] == EMPTY) {
                continue;
            }
            final float d = Mth.length(i % this.width + 0.5f - cx, i / this.width + 0.5f - cy) / Math.max(1.0f, far);
            // Jitter so that neighbouring cells on the same ring do not flip together.
            this.delay[i] = Math.min(0.8f, d * 0.7f + g.nextFloat() * 0.18f);
        }
    }

    private static final int[][] SIDES = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

    /** Grows short straight teeth out of the body's edge, revealed after the body. */
    private void teeth(final RandomSource g, int n) {
        // Eight tries per tooth. A tooth starts from a BODY-kind cell whose chosen side is empty
        // and grows 1..3 cells until it would hit the border or a filled cell. TOOTH cells never
        // seed further teeth and are left out of body and rim.
        for (int tries = 0; tries < n * 8 && n > 0; tries++) {
            final int cx = g.nextInt(this.width);
            final int cy = g.nextInt(this.height);
            // Teeth only grow from body cells.
            if (!this.on(cx, cy) || this.kind[cx + cy * this.width] != BODY) {
                continue;
            }
            final int[] d = SIDES[g.nextInt(4)];
            if (this.on(cx + d[0], cy + d[1])) {
                continue;
            }
            final int len = 1 + g.nextInt(3);
            final byte from = this.region[cx + cy * this.width];
            for (int i = 1; i <= len; i++) {
                final int x = cx + d[0] * i;
                final int y = cy + d[1] * i;
                // Cells here are written directly, not through set(), so the border test is
                // repeated.
                if (!this.inside(x, y) || x < 1 || y < 1 || x >= this.width - 1 || y >= this.height - 1 || this.on(x, y)) {
                    break;
                }
                final int at = x + y * this.width;
                // A tooth grown from a dead cell takes the body's id instead.
                this.region[at] = from == DEAD ? BODY : from;
                this.kind[at] = TOOTH;
                // The reveal runs out toward the tip.
                this.delay[at] = 0.8f + 0.05f * i;
            }
            n--;
        }
    }

    private void fragments(final RandomSource g, int n) {
        // Ten tries per scrap. The source may be any filled cell, teeth and earlier scraps
        // included. The scrap lands 2..3 cells straight out and must be empty with all eight
        // neighbours empty.
        for (int tries = 0; tries < n * 10 && n > 0; tries++) {
            final int cx = g.nextInt(this.width);
            final int cy = g.nextInt(this.height);
            if (!this.on(cx, cy)) {
                continue;
            }
            final int[] d = SIDES[g.nextInt(4)];
            final int dist = 2 + g.nextInt(2);
            final int x0 = cx + d[0] * dist;
            final int y0 = cy + d[1] * dist;
            if (x0 < 1 || y0 < 1 || x0 >= this.width - 1 || y0 >= this.height - 1 || this.on(x0, y0)) {
                continue;
            }
            // A scrap must not touch any filled cell.
            if (this.touches(x0, y0)) {
                continue;
            }
            final float start = g.nextFloat();
            this.place(x0, y0, start);
            // Sometimes a second cell, touching nothing but the first.
            final int[] d2 = SIDES[g.nextInt(4)];
            final int x1 = x0 + d2[0];
            final int y1 = y0 + d2[1];
            // nextInt(3) is drawn first, on every scrap whatever the bounds, so later draws do not
            // depend on where this scrap landed.
            if (g.nextInt(3) == 0 && x1 >= 1 && y1 >= 1 && x1 < this.width - 1 && y1 < this.height - 1
                    && !this.on(x1, y1) && !this.touchesOther(x1, y1, x0, y0)) {
                // Both cells share start, so a two-cell scrap appears at once.
                this.place(x1, y1, start);
            }
            n--;
        }
    }

    private void place(final int x, final int y, final float start) {
        final int at = x + y * this.width;
        this.region[at] = LOOSE;
        this.kind[at] = FRAGMENT;
        // Scraps appear near the end of the reveal.
        this.delay[at] = 0.85f + start * 0.15f;
    }

    private boolean touches(final int x, final int y) {
        // MIN_VALUE excuses no neighbour, since x and y are at least 1 wherever this is called.
        return this.touchesOther(x, y, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private boolean touchesOther(final int x, final int y, final int ox, final int oy) {
        for (int ny = -1; ny <= 1; ny++) {
            for (int nx = -1; nx <= 1; nx++) {
                if (nx == 0 && ny == 0 || x + nx == ox && y + ny == oy) {
                    continue;
                }
                if (this.on(x + nx, y + ny)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void fill(final int x0, final int y0, final int x1, final int y1, final int region) {
        for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
                this.set(x, y, region);
            }
        }
    }

    private void set(final int x, final int y, final int region) {
        // The border is never drawn into.
        if (x < 1 || y < 1 || x >= this.width - 1 || y >= this.height - 1) {
            return;
        }
        this.region[x + y * this.width] = (byte) region;
    }

    public boolean inside(final int i, final int j) {
        return i >= 0 && j >= 0 && i < this.width && j < this.height;
    }

    public boolean on(final int i, final int j) {
        return this.inside(i, j) && this.region[i + j * this.width] != EMPTY;
    }

    private boolean edge(final int i, final int j) {
        return !this.on(i + 1, j) || !this.on(i - 1, j) || !this.on(i, j + 1) || !this.on(i, j - 1);
    }

    /**
     * i must be 0..width-1 and j 0..height-1; an i past the row lands in the next row instead of
     * throwing.
     */
    public byte region(final int i, final int j) {
        return this.region[i + j * this.width];
    }

    public byte kind(final int i, final int j) {
        return this.kind[i + j * this.width];
    }

    public float delay(final int i, final int j) {
        return this.delay[i + j * this.width];
    }

    /** {@code true} once the reveal has reached this cell. */
    public boolean shows(final int i, final int j, final float reveal) {
        final int at = i + j * this.width;
        // With the 2% slack, every cell (all delays are below 1.0) shows once reveal reaches
        // 1/1.02, about 0.98.
        return this.region[at] != EMPTY && this.delay[at] <= reveal * 1.02f;
    }

    /** How recently this cell scanned in, 0..1; zero once the reveal is complete. */
    public float fresh(final int i, final int j, final float reveal) {
        final float since = reveal - this.delay[i + j * this.width];
        if (reveal >= 1.0f || since < 0.0f) {
            return 0.0f;
        }
        // A cell fades over 0.2 of reveal after its delay: delay 0.5 at reveal 0.6 gives 0.5.
        return Mth.clamp(1.0f - since / 0.2f, 0.0f, 1.0f);
    }

    /** Local X of a grid cell's corner. */
    public float x(final int i) {
        return (i + this.originX) * this.cell;
    }

    public float y(final int j) {
        return (j + this.originY) * this.cell;
    }

    public float halfThickness() {
        return this.cell * 0.22f;
    }

    public float reach() {
        // Half the longer grid side, margin included: 23 × 0.2 × 0.5 = 2.3 blocks.
        return Math.max(this.width, this.height) * this.cell * 0.5f;
    }

    /** A random point inside a body cell, preferring edge cells when asked and available. */
    public Vector3f samplePoint(final RandomSource g, final boolean preferEdge) {
        // Falls back to all body cells when the rim is empty; with no body at all the result is
        // the local origin.
        final int[] from = (preferEdge && this.rim.length > 0) ? this.rim : this.body;
        if (from.length == 0) {
            return new Vector3f();
        }
        final int at = from[g.nextInt(from.length)];
        return new Vector3f(this.x(at % this.width) + g.nextFloat() * this.cell,
                this.y(at / this.width) + g.nextFloat() * this.cell,
                0.0f);
    }

    public int bodyCells() {
        return this.body.length;
    }

    /** Deterministic hash in [0,1). */
    public static float hash(final int x, final int y) {
        int h = x * 0x27D4EB2D ^ y * 0x165667B1;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        h *= 0x297A2D39;
        h ^= h >>> 15;
        // The top 24 bits fit a float mantissa exactly, so the largest result is (2^24 − 1)/2^24,
        // below 1.
        return (h >>> 8) / 16777216.0f;
    }
}
