package com.galtaria.hextale.chem;

import com.mojang.serialization.Codec;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The state of a reaction flask.
 *
 * <p>Essences are dropped in one unit at a time up to {@link #CAPACITY}.
 * {@link #temperature} (0–100) moves toward the heat of the current flame level
 * and steps through the five {@linkplain Reactions burn zones} as it moves; within
 * the current zone every pair whose product belongs to that zone slowly collapses
 * into its product, releasing heat. {@link #pressure} rises while the charge is
 * very hot and falls while it is cool; at 100 the flask bursts ({@link #burst()}),
 * and {@link #shatter()} resets it.
 */
public final class Flask {

    /** Capacity in essence units (a full vessel). */
    public static final float CAPACITY = 32f;

    /** The rest temperature of an unheated flask. */
    public static final float AMBIENT = 10f;
    /** Number of flame levels, and the heat each level drives toward. */
    public static final int FLAMES = 5;
    /**
     * Indexed by flame level. Each value is the centre of the matching burn zone (10, 30, 50, 70,
     * 90), so without reaction heat flame n settles in zone n.
     */
    private static final float[] FLAME_HEAT = {10f, 30f, 50f, 70f, 90f};

    public static float flameHeat(int flame) {
        // Out-of-range levels clamp to 0 or 4 instead of throwing.
        return FLAME_HEAT[Math.clamp(flame, 0, FLAMES - 1)];
    }

    /** Pressure at which the flask bursts. */
    public static final float BURST = 100f;
    /** Fraction of the gap to the flame heat closed each tick. */
    private static final float WARMING = 0.03f;
    /** Fraction of the gap to ambient closed by each dropped essence. */
    private static final float DROP_COOLING = 0.04f;
    /** Fraction of the smaller reactant reacting per tick per pair in-zone. */
    private static final float RATE = 0.05f;
    /** Minimum amount added to each pair's pace per tick. */
    private static final float MIN_RATE = 0.02f;
    /** Heat released per essence unit of reaction. */
    private static final float EXOTHERM = 1.6f;
    /** Pressure a gas-forming reaction adds per unit. */
    private static final float GAS_PRESSURE = 3.5f;
    /** Above SEARING_FROM, pressure builds by this much per degree of excess heat per tick. */
    private static final float SEARING_PRESSURE = 0.025f;
    private static final float SEARING_FROM = 80f;
    /** Below RELIEF_BELOW, pressure leaks away by RELIEF per tick. */
    private static final float RELIEF = 0.12f;
    /**
     * Between RELIEF_BELOW and SEARING_FROM (60 to 80 degrees), pressure changes only through
     * gas-forming reactions.
     */
    private static final float RELIEF_BELOW = 60f;
    /** Venting releases pressure and some heat, and loses part of the charge. */
    public static final float VENT_RELIEF = 40f;
    private static final float VENT_COOLING = 15f;

    public static final float VENT_LOSS = 0.15f;

    /** Amounts at or below this read as gone (float-residue guard). */
    private static final float EMPTY = 0.001f;

    /** Multipliers on reaction rate and pressure gain. */
    public record Tuning(float rate, float pressure) {
        public static final Tuning NONE = new Tuning(1f, 1f);
    }

    /**
     * Indexed by Essence ordinal. Saves key by id, so the order matters only in memory.
     */
    private final float[] amounts = new float[Essence.COUNT];
    private float temperature = AMBIENT;
    private float pressure;
    private int flame;

    // ---- queries ------------------------------------------------------------

    public float amount(Essence essence) {
        return amounts[essence.ordinal()];
    }

    public float total() {
        float total = 0f;
        for (float a : amounts) total += a;
        return total;
    }

    public boolean isEmpty() {
        return total() <= EMPTY;
    }

    public float temperature() {
        return temperature;
    }

    public float pressure() {
        return pressure;
    }

    public int flame() {
        return flame;
    }

    public void setFlame(int value) {
        this.flame = Math.clamp(value, 0, FLAMES - 1);
    }

    public boolean active() {
        // With flame 0 the charge only approaches ambient geometrically and never reaches it, so
        // within half a degree counts as settled.
        return !isEmpty() || flame > 0 || temperature > AMBIENT + 0.5f || pressure > 0f;
    }

    public boolean burst() {
        return pressure >= BURST;
    }

    /** Present essences, richest first — deterministic for equal charges. */
    public List<Essence> contents() {
        List<Essence> out = new ArrayList<>();
        for (Essence essence : Essence.values()) {
            if (amounts[essence.ordinal()] > EMPTY) out.add(essence);
        }
        // List.sort is stable, so equal amounts keep enum order.
        out.sort((a, b) -> Float.compare(amounts[b.ordinal()], amounts[a.ordinal()]));
        return out;
    }

    /** The share of this essence in the charge. */
    public float purity(Essence essence) {
        float total = total();
        return total <= EMPTY ? 0f : amounts[essence.ordinal()] / total;
    }

    /** RGB color: each essence's color weighted by its share. */
    public int color() {
        float total = total();
        if (total <= EMPTY) return 0xCFE6EE; // empty flask tint
        float r = 0, g = 0, b = 0;
        for (Essence essence : Essence.values()) {
            float w = amounts[essence.ordinal()] / total;
            if (w <= 0) continue;
            int c = essence.color();
            r += ((c >> 16) & 0xFF) * w;
            g += ((c >> 8) & 0xFF) * w;
            b += (c & 0xFF) * w;
        }
        // Shares sum to 1, so each channel stays within 0–255. Half 0xFF0000 and half 0x0000FF
        // gives 127.5 per side, which rounds to 0x800080.
        return (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
    }

    // ---- mutation -----------------------------------------------------------

    /** Drops one unit of an essence in, cooling the charge slightly toward ambient.
     *  Returns whether it fit (a full flask refuses). */
    public boolean drop(Essence essence) {
        // The 0.001 slack absorbs float residue: a total of 31.0 accepts one more unit, while 31.5
        // does not.
        if (total() + 1f > CAPACITY + 0.001f) return false;
        amounts[essence.ordinal()] += 1f;
        // Each drop closes 4% of the gap to ambient, so 90 becomes 86.8.
        temperature += (AMBIENT - temperature) * DROP_COOLING;
        return true;
    }

    /** Lifts the lid: releases pressure and some heat, and loses a share of every essence. */
    public void vent() {
        pressure = Math.max(0f, pressure - VENT_RELIEF);
        // Never below ambient; a charge already cooler than ambient is raised to it.
        temperature = Math.max(AMBIENT, temperature - VENT_COOLING);
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = clean(amounts[i] * (1f - VENT_LOSS));
        }
    }

    /** Empties the charge and releases all pressure. */
    public void pour() {
        // Temperature and flame are kept; shatter resets those too.
        Arrays.fill(amounts, 0f);
        pressure = 0f;
    }

    /** A burst: charge gone, fire out, flask back at ambient. */
    public void shatter() {
        pour();
        temperature = AMBIENT;
        flame = 0;
    }

    /**
     * One server tick of physics. Temperature moves toward the flame heat, then
     * each reacting pair in the current zone collapses at a rate set by its smaller
     * reactant, scaled by the tuning. The reactions release their heat, and the
     * pressure bookkeeping runs against this tick's values.
     *
     * @return the essences synthesized this tick; never {@code null}, empty when quiet.
     */
    public List<Essence> tick(Tuning tuning) {
        // Warming runs first so react picks its zone from this tick's heat. Pressure then sees the
        // reaction heat before the final clamp. Flame 4 from ambient gives 10 + 80 × 0.03 = 12.4.
        temperature += (flameHeat(flame) - temperature) * WARMING;
        List<Essence> formed = react(tuning);
        if (temperature > SEARING_FROM) {
            // At 100 degrees with pressure tuning 1 this adds 20 × 0.025 = 0.5 per tick, so a
            // flask at zero pressure bursts after 200 ticks.
            pressure += (temperature - SEARING_FROM) * SEARING_PRESSURE * tuning.pressure();
        } else if (temperature < RELIEF_BELOW) {
            // At 0.12 per tick, a pressure of 100 takes about 834 ticks to leak away.
            pressure = Math.max(0, pressure - RELIEF);
        }
        temperature = Math.clamp(temperature, 0f, Reactions.MAX_TEMPERATURE);
        return formed;
    }

    private List<Essence> react(Tuning tuning) {
        // The zone is fixed for the whole tick; heat released by these reactions only moves it
        // next tick.
        int zone = Reactions.zoneAt(temperature);
        List<Essence> present = contents();
        // Fair-share budget: pairs drawing on the same reactant split its store,
        // so no pair is starved by coming first.
        List<Essence[]> pairs = new ArrayList<>();
        List<Float> wanted = new ArrayList<>();
        float[] demand = new float[Essence.COUNT];
        for (int i = 0; i < present.size(); i++) {
            // Each unordered pair is visited once, since the product lookup is symmetric.
            for (int j = i + 1; j < present.size(); j++) {
                Essence a = present.get(i), b = present.get(j);
                Essence product = Reactions.product(a, b);
                if (product == null || Reactions.zone(product) != zone) continue;
                float least = Math.min(amounts[a.ordinal()], amounts[b.ordinal()]);
                // Example: least 10 with tuning 1 gives 10 × 0.05 + 0.02 = 0.52. The cap at least
                // lets a trace like 0.01 react away completely. A rate tuning of 0 gives 0, which
                // is skipped below.
                float dx = Math.min(least,
                        (least * RATE + MIN_RATE) * tuning.rate());
                pairs.add(new Essence[] {a, b, product});
                wanted.add(dx);
                demand[a.ordinal()] += dx;
                demand[b.ordinal()] += dx;
            }
        }
        if (pairs.isEmpty()) return List.of();
        Map<Essence, Float> made = new LinkedHashMap<>();
        float[] start = amounts.clone();
        for (int k = 0; k < pairs.size(); k++) {
            Essence[] pr = pairs.get(k);
            float dx = wanted.get(k);
            // Ration against the start-of-tick snapshot so iteration order can't
            // redistribute stores between later pairs.
            for (int p = 0; p < 2; p++) {
                float need = demand[pr[p].ordinal()];
                // When pairs together want more of a reactant than it held, each take is scaled by
                // stock / demand. A stock of 1 with two pairs wanting 0.8 each leaves 0.5 apiece.
                // The tighter of the two reactants wins.
                if (need > start[pr[p].ordinal()]) {
                    dx = Math.min(dx, wanted.get(k)
                            * start[pr[p].ordinal()] / need);
                }
            }
            if (dx <= 0f) continue;
            // Rationed takes never sum past the snapshot, so amounts go no lower than float
            // residue, which clean zeroes.
            amounts[pr[0].ordinal()] = clean(amounts[pr[0].ordinal()] - dx);
            amounts[pr[1].ordinal()] = clean(amounts[pr[1].ordinal()] - dx);
            // Two units in, two out: the total is unchanged, so reactions never push the flask
            // past CAPACITY.
            amounts[pr[2].ordinal()] += dx * 2f;
            // Temperature may exceed MAX_TEMPERATURE here; tick clamps it afterwards.
            temperature += dx * EXOTHERM;
            if (Reactions.gas(pr[2])) pressure += dx * GAS_PRESSURE * tuning.pressure();
            made.merge(pr[2], dx, Float::sum);
        }
        // Products are listed in the order they first formed this tick.
        return List.copyOf(made.keySet());
    }

    private static float clean(float amount) {
        // Also zeroes small negatives left by subtraction.
        return amount <= EMPTY ? 0f : amount;
    }

    // ---- copying & persistence ------------------------------------------------

    public Flask copy() {
        Flask copy = new Flask();
        // The array is copied element by element, so the copy changes independently.
        System.arraycopy(amounts, 0, copy.amounts, 0, amounts.length);
        copy.temperature = temperature;
        copy.pressure = pressure;
        copy.flame = flame;
        return copy;
    }

    private static final Codec<Map<String, Float>> AMOUNTS =
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT);

    public void save(ValueOutput output) {
        Map<String, Float> map = new LinkedHashMap<>();
        for (Essence essence : Essence.values()) {
            // Zero amounts are left out; a missing key loads as zero.
            if (amounts[essence.ordinal()] > 0f) {
                map.put(essence.id(), amounts[essence.ordinal()]);
            }
        }
        output.store("amounts", AMOUNTS, map);
        output.putFloat("temperature", temperature);
        output.putFloat("pressure", pressure);
        output.putInt("flame", flame);
    }

    public void load(ValueInput input) {
        Arrays.fill(amounts, 0f);
        // Unknown ids and non-finite amounts are skipped. Each amount is clamped on its own to
        // 0–CAPACITY.
        input.read("amounts", AMOUNTS).ifPresent(map -> map.forEach((id, amount) -> {
            Essence essence = Essence.byId(id);
            if (essence != null && Float.isFinite(amount)) {
                amounts[essence.ordinal()] = Math.clamp(amount, 0f, CAPACITY);
            }
        }));
        // A missing key reads as ambient.
        temperature = Math.clamp(input.getFloatOr("temperature", AMBIENT), 0f, Reactions.MAX_TEMPERATURE);
        pressure = Math.clamp(input.getFloatOr("pressure", 0f), 0f, Reactions.MAX_TEMPERATURE);
        // Goes through setFlame so a stored level out of range is clamped.
        setFlame(input.getIntOr("flame", 0));
    }
}
