package com.galtaria.hextale.rune;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Glyph geometry as stroke polylines in the unit square. */
public final class RuneGlyphs {

    /** The unit-square frame drawn around the box layout. */
    private static final float[] FRAME = {0, 0, 1, 0, 1, 1, 0, 1, 0, 0};
    /** Roof layout: a dot, a long crossbar and a stroke falling down the left side. */
    private static final List<float[]> ROOF = List.of(
            new float[] {0.5f, -0.04f, 0.54f, 0.06f},
            new float[] {0.04f, 0.14f, 0.98f, 0.14f},
            new float[] {0.1f, 0.14f, 0.1f, 0.66f, -0.02f, 0.98f});
    private static final Map<ComplexRune, List<float[]>> CACHE = new ConcurrentHashMap<>();

    private RuneGlyphs() {}

    /** An essence's glyph: its radical strokes as engraved. */
    public static List<float[]> radical(Essence e) {
        return e.radical();
    }

    /** Composed glyph, cached per rune: action strokes fit into the action region of the layout, target strokes into the target region - every rune of a layout family shares the geometry, only the strokes differ. */
    public static List<float[]> glyph(ComplexRune r) {
        // Keyed by record equality over all components. compose never touches the cache, which
        // computeIfAbsent requires.
        return CACHE.computeIfAbsent(r, RuneGlyphs::compose);
    }

    private static List<float[]> compose(ComplexRune c) {
        // Tier-1 essences have empty radicals, but runes only pair primals.
        List<float[]> a = c.action().radical();
        List<float[]> t = c.target().radical();
        List<float[]> out = new ArrayList<>();
        switch (c.category().layout()) {
            case LEFT_RIGHT -> {
                fit(out, a, 0.00f, 0.02f, 0.40f, 0.98f);
                fit(out, t, 0.47f, 0.00f, 1.00f, 1.00f);
            }
            case TOP_BOTTOM -> {
                fit(out, a, 0.10f, 0.00f, 0.90f, 0.40f);
                fit(out, t, 0.00f, 0.47f, 1.00f, 1.00f);
            }
            case BOX -> {
                // Fixed layout strokes go first, ahead of the fitted ones.
                out.add(FRAME);
                fit(out, a, 0.20f, 0.12f, 0.80f, 0.44f);
                fit(out, t, 0.16f, 0.52f, 0.84f, 0.90f);
            }
            case ROOF -> {
                out.addAll(ROOF);
                fit(out, a, 0.24f, 0.26f, 0.58f, 0.96f);
                fit(out, t, 0.62f, 0.26f, 1.00f, 0.96f);
            }
        }
        // The list is immutable, but the float arrays in it are not copied. FRAME and ROOF are the
        // same arrays in every glyph of their layout.
        return List.copyOf(out);
    }

    private static void fit(List<float[]> out, List<float[]> strokes, float x0, float y0, float x1, float y1) {
        for (float[] s : strokes) {
            float[] p = new float[s.length];
            // Steps over x,y pairs, so each stroke needs an even length.
            for (int i = 0; i < s.length; i += 2) {
                // Maps the unit square onto the region. In the left-right action region, (0.5,
                // 0.5) becomes (0.20, 0.50).
                p[i] = x0 + s[i] * (x1 - x0);
                p[i + 1] = y0 + s[i + 1] * (y1 - y0);
            }
            out.add(p);
        }
    }
}
