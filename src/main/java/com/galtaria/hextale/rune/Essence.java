package com.galtaria.hextale.rune;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

/** The 9 primal essences, each with a hand-drawn radical glyph, and the tier-1 mixtures derived from two parents. */
public enum Essence {

    /**
     * The primals must stay the first nine constants. Their ordinals 0-8 index composition vectors
     * and PrimalRing, and every ordinal is a stream-codec wire id.
     */
    FIRE("fire", 0xFF8A4C,
            // 火 - fire.
            strokes(
                    line(0.5, 0.08, 0.5, 0.55),
                    line(0.12, 0.95, 0.5, 0.55, 0.88, 0.95),
                    line(0.18, 0.28, 0.3, 0.44),
                    line(0.82, 0.28, 0.7, 0.44))),

    WATER("water", 0x4FB3FF,
            // 水 - the three flowing strokes, split apart.
            strokes(
                    line(0.5, 0.04, 0.5, 0.9, 0.38, 0.8),
                    line(0.12, 0.32, 0.38, 0.42, 0.1, 0.78),
                    line(0.9, 0.22, 0.62, 0.5, 0.92, 0.9))),

    EARTH("earth", 0xC9A26B,
            // 土 - earth: a crossbar and stem resting on the ground line.
            strokes(
                    line(0.18, 0.38, 0.82, 0.38),
                    line(0.5, 0.08, 0.5, 0.86),
                    line(0.04, 0.88, 0.96, 0.88))),

    AIR("air", 0xCFE9F2,
            // 气 - stacked strokes, the last one hooked.
            strokes(
                    line(0.12, 0.16, 0.88, 0.16),
                    line(0.22, 0.44, 0.78, 0.44),
                    line(0.08, 0.7, 0.8, 0.7, 0.94, 0.96))),

    LIGHT("light", 0xFFE08A,
            // 日 - the sun's frame with a middle stroke.
            strokes(
                    line(0.2, 0.08, 0.8, 0.08, 0.8, 0.92, 0.2, 0.92, 0.2, 0.08),
                    line(0.2, 0.5, 0.8, 0.5))),

    SHADOW("shadow", 0xA48AD6,
            // A bracketed top over a slanted stroke and a short dot.
            strokes(
                    line(0.1, 0.28, 0.1, 0.1, 0.9, 0.1, 0.9, 0.28),
                    line(0.62, 0.3, 0.28, 0.94),
                    line(0.56, 0.6, 0.7, 0.74))),

    LIFE("life", 0x8FE07A,
            // A crossbar and stem with two strokes spreading from the centre.
            strokes(
                    line(0.08, 0.38, 0.92, 0.38),
                    line(0.5, 0.04, 0.5, 0.96),
                    line(0.5, 0.44, 0.12, 0.86),
                    line(0.5, 0.44, 0.88, 0.86))),

    METAL("metal", 0xB8C4CC,
            // 金 - metal: a roof over a crossbar, a stem and the ground line.
            strokes(
                    line(0.06, 0.42, 0.5, 0.04, 0.94, 0.42),
                    line(0.24, 0.58, 0.76, 0.58),
                    line(0.5, 0.42, 0.5, 0.9),
                    line(0.12, 0.92, 0.88, 0.92))),

    SPARK("spark", 0x7EF0FF,
            // A divided frame with a stroke running down and hooking back up.
            strokes(
                    line(0.14, 0.18, 0.74, 0.18, 0.74, 0.64, 0.14, 0.64, 0.14, 0.18),
                    line(0.14, 0.41, 0.74, 0.41),
                    line(0.44, 0.04, 0.44, 0.86, 0.92, 0.86, 0.92, 0.7))),

    // ---- Tier-1 essences: two primal parents combined ----
    STEAM("steam", 0xD9E2E8, "fire", "water"),
    MAGMA("magma", 0xE8572A, "fire", "earth"),
    ASH("ash", 0x6E6A66, "fire", "shadow"),
    PLANT("plant", 0x60C050, "earth", "life"),
    CRYSTAL("crystal", 0xB0E0FF, "earth", "light"),
    ORE("ore", 0x9A8070, "earth", "metal"),
    COLD("cold", 0x9AD0F0, "water", "shadow"),
    SAP("sap", 0xA8C850, "water", "life"),
    BEAST("beast", 0xB07848, "air", "life"),
    DECAY("decay", 0x7A8A50, "shadow", "life"),
    MAGIC("magic", 0xC070F0, "light", "spark"),
    RIFT("rift", 0x9050E0, "shadow", "spark"),
    CIRCUIT("circuit", 0xE04848, "metal", "spark");

    /**
     * The primals must be listed in ordinal order. composition() sizes its vector from this list
     * and indexes it by ordinal.
     */
    public static final List<Essence> PRIMALS = List.of(FIRE, WATER, EARTH, AIR, LIGHT, SHADOW, LIFE, METAL, SPARK);

    /** 9 primals + 13 tier-1 mixtures. */
    public static final int COUNT = values().length;

    private final String id;
    private final int color;
    /** Radical strokes in a unit square y-down; empty for tier 1. */
    private final List<float[]> radical;
    private final @Nullable String parentA;
    private final @Nullable String parentB;
    /**
     * Lazily filled caches; null until first use.
     */
    private Essence @Nullable [] parents;
    private double @Nullable [] composition;

    Essence(String id, int color, List<float[]> radical) {
        this.id = id;
        this.color = color;
        this.radical = radical;
        this.parentA = null;
        this.parentB = null;
    }

    /**
     * Parents are kept as ids and resolved on the first call to parents(), after every constant
     * exists. Each id must be one that byId can find.
     */
    Essence(String id, int color, String parentA, String parentB) {
        this.id = id;
        this.color = color;
        this.radical = List.of();
        this.parentA = parentA;
        this.parentB = parentB;
    }

    public String id() {
        return id;
    }

    public int color() {
        return color;
    }

    public boolean isPrimal() {
        // Only constants built with the three-argument constructor leave parentA null, so this is
        // exactly the primal test.
        return parentA == null;
    }

    /** The two parents; empty for a primal. Resolved once. */
    public Essence[] parents() {
        if (parents == null) {
            // Built once; later calls return the same array.
            parents = isPrimal() ? new Essence[0] : new Essence[] {byId(parentA), byId(parentB)};
        }
        return parents;
    }

    /** 0 for a primal, else one above the higher parent - steam and magma are 1. */
    public int tier() {
        if (isPrimal()) {
            return 0;
        }
        Essence[] ps = parents();
        // Recomputed on each call, not cached. Magma's parents are both primal, so its tier is 1 +
        // max(0, 0) = 1.
        return 1 + Math.max(ps[0].tier(), ps[1].tier());
    }

    /** This essence's constitution as primal weights, summing to 1; each parent contributes half. Resolved once. */
    public double[] composition() {
        if (composition == null) {
            // One slot per primal, indexed by ordinal. This works only because the primals are the
            // first nine constants.
            double[] v = new double[PRIMALS.size()];
            if (isPrimal()) {
                v[ordinal()] = 1.0;
            } else {
                for (Essence p : parents()) {
                    double[] pv = p.composition();
                    for (int i = 0; i < v.length; i++) {
                        // Halving each parent's weights keeps the sum at 1. Steam gives fire 0.5
                        // and water 0.5; a mixture of steam and fire would give fire 0.75 and
                        // water 0.25.
                        v[i] += pv[i] / 2.0;
                    }
                }
            }
            composition = v;
        }
        return composition;
    }

    /** The given primal's fraction of this essence; 0 if the argument isn't a primal. */
    public double share(Essence p) {
        // The isPrimal check matters. A tier-1 ordinal is 9 or more and would run past the
        // nine-slot vector.
        return p.isPrimal() ? composition()[p.ordinal()] : 0.0;
    }

    /** The hand-drawn radical strokes (unit square, y-down); empty for tier-1 rows, which have no glyph. */
    public List<float[]> radical() {
        return radical;
    }

    public int strokeCount() {
        return radical.size();
    }

    public String translationKey() {
        return "rune.hextale.element." + id;
    }

    /** The tier-1 mixture of two primals, order-insensitive; null for a pair that doesn't make one. */
    public static @Nullable Essence pair(Essence a, Essence b) {
        // A linear scan that matches either parent order, so pair(WATER, FIRE) and pair(FIRE,
        // WATER) both give STEAM. It is null for two primals without a mixture, for tier-1
        // arguments and for the same primal twice.
        for (Essence e : values()) {
            if (e.tier() == 1) {
                Essence[] p = e.parents();
                if ((p[0] == a && p[1] == b) || (p[0] == b && p[1] == a)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Case-insensitive lookup by id; also accepts the legacy ids. */
    public static @Nullable Essence byId(@Nullable String id) {
        if (id == null) {
            return null;
        }
        // Locale.ROOT keeps case folding independent of the default locale.
        String key = id.toLowerCase(Locale.ROOT);
        for (Essence e : values()) {
            if (e.id.equals(key)) {
                return e;
            }
        }
        // Current ids are checked first, so a legacy key equal to a current id is never reached.
        // Legacy keys must be lowercase to match.
        return LEGACY.get(key);
    }

    // Older ids mapped onto the current essences.
    public static final Map<String, Essence> LEGACY = Map.ofEntries(
            Map.entry("smoke", ASH), Map.entry("sun", LIGHT), Map.entry("fury", FIRE), Map.entry("forge", METAL), Map.entry("blast", FIRE),
            Map.entry("clay", EARTH), Map.entry("mist", WATER), Map.entry("purity", WATER), Map.entry("rust", ORE),
            Map.entry("storm", SPARK), Map.entry("dust", EARTH), Map.entry("depths", SHADOW), Map.entry("soil", PLANT),
            Map.entry("quake", EARTH), Map.entry("sky", AIR), Map.entry("silence", SHADOW), Map.entry("breath", BEAST),
            Map.entry("motion", AIR), Map.entry("thunder", SPARK), Map.entry("illusion", RIFT), Map.entry("spirit", MAGIC),
            Map.entry("gleam", LIGHT), Map.entry("energy", MAGIC), Map.entry("corruption", DECAY), Map.entry("craft", METAL),
            Map.entry("vigor", LIFE), Map.entry("ice", COLD), Map.entry("glass", CRYSTAL), Map.entry("gem", CRYSTAL),
            Map.entry("gold", METAL), Map.entry("wood", PLANT), Map.entry("seed", PLANT), Map.entry("flesh", BEAST),
            Map.entry("bone", DECAY), Map.entry("fiber", PLANT), Map.entry("slime", SAP), Map.entry("venom", DECAY),
            Map.entry("sweet", SAP), Map.entry("knowledge", MAGIC), Map.entry("ender", RIFT), Map.entry("hell", MAGMA),
            Map.entry("echo", SHADOW), Map.entry("food", LIFE), Map.entry("cloth", BEAST), Map.entry("mechanism", CIRCUIT),
            Map.entry("weapon", METAL), Map.entry("protection", METAL), Map.entry("time", MAGIC), Map.entry("chaos", RIFT),
            Map.entry("order", CRYSTAL), Map.entry("ocean", WATER), Map.entry("dream", RIFT), Map.entry("soul", SHADOW),
            Map.entry("wind", AIR), Map.entry("tool", METAL), Map.entry("dye", PLANT), Map.entry("star", MAGIC),
            Map.entry("blood", BEAST));

    /**
     * Decoding accepts any case and legacy ids, but encoding writes id(), so a legacy value comes
     * back as the current id.
     */
    public static final Codec<Essence> ID_CODEC = Codec.STRING.comapFlatMap(id -> {
        Essence r = byId(id);
        return r != null ? DataResult.success(r) : DataResult.error(() -> "Unknown essence " + id);
    }, Essence::id);

    /**
     * The ordinal is the wire id, so reordering or inserting constants changes decoding. A number
     * outside 0-21 throws.
     */
    public static final StreamCodec<ByteBuf, Essence> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(i -> values()[i], Essence::ordinal);

    private static List<float[]> strokes(float[]... ss) {
        // A fixed-size list backed by the argument array.
        return Arrays.asList(ss);
    }

    /**
     * Flat x,y pairs, so the count must be even. Each pair is one point of the polyline, narrowed
     * to float.
     */
    private static float[] line(double... xy) {
        float[] a = new float[xy.length];
        for (int i = 0; i < xy.length; i++) {
            a[i] = (float) xy[i];
        }
        return a;
    }
}
