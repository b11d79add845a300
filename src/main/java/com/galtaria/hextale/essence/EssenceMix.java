package com.galtaria.hextale.essence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.Essence;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

/**
 * An immutable amount of each {@link Essence}, plus a bucket of not-yet-revealed drops.
 */
public final class EssenceMix {
    /** Index of the "not yet revealed" bucket, appended after the essences. */
    private static final int UNKNOWN = Essence.values().length;
    /**
     * Every amounts array has exactly SLOTS entries. Indices 0 to UNKNOWN-1 are essence ordinals,
     * so the network form depends on the Essence order matching on both ends. The saved form uses
     * ids instead.
     */
    private static final int SLOTS = UNKNOWN + 1;

    public static final EssenceMix EMPTY = new EssenceMix(new int[SLOTS]);

    /** The color shown for essence of unknown composition. */
    public static final int UNKNOWN_COLOR = 0x2A2433;

    private static final String UNKNOWN_KEY = "unknown";

    /** Sparse map codec: essence id → amount, plus {@code "unknown"} for unread drops. */
    public static final Codec<EssenceMix> CODEC = Codec
            .unboundedMap(Codec.STRING, Codec.intRange(1, Integer.MAX_VALUE))
            .comapFlatMap(EssenceMix::fromSaved, EssenceMix::toSaved);

    /** Network form: a flat list of (slot, amount) pairs for the non-zero slots. */
    public static final StreamCodec<ByteBuf, EssenceMix> STREAM_CODEC = ByteBufCodecs.VAR_INT
            .apply(ByteBufCodecs.list(SLOTS * 2))
            .map(list -> {
                int[] out = new int[SLOTS];
                // A trailing odd element is ignored and out-of-range slots are dropped. If a slot
                // repeats, the later pair wins. Negative amounts clamp to zero in the constructor.
                for (int i = 0; i + 1 < list.size(); i += 2) {
                    if (list.get(i) >= 0 && list.get(i) < SLOTS) {
                        out[list.get(i)] = list.get(i + 1);
                    }
                }
                return new EssenceMix(out);
            }, mix -> {
                List<Integer> pairs = new ArrayList<>();
                for (int i = 0; i < SLOTS; i++) {
                    if (mix.amounts[i] > 0) {
                        pairs.add(i);
                        pairs.add(mix.amounts[i]);
                    }
                }
                return pairs;
            });

    private final int[] amounts;

    private EssenceMix(int[] amounts) {
        // copyOf pads short input with zeros or cuts long input to SLOTS, and negatives become 0.
        // Every instance holds SLOTS non-negative amounts.
        this.amounts = Arrays.copyOf(amounts, SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            this.amounts[i] = Math.max(0, this.amounts[i]);
        }
    }

    /** Decodes the saved map; unknown essence ids are a decode error. */
    private static DataResult<EssenceMix> fromSaved(Map<String, Integer> saved) {
        int[] out = new int[SLOTS];
        for (Map.Entry<String, Integer> entry : saved.entrySet()) {
            if (entry.getKey().equals(UNKNOWN_KEY)) {
                out[UNKNOWN] = entry.getValue();
                continue;
            }
            Essence essence = Essence.byId(entry.getKey());
            if (essence == null) {
                // One unrecognised id fails the whole decode rather than skipping the entry.
                return DataResult.error(() -> "Unknown essence: " + entry.getKey());
            }
            out[essence.ordinal()] += entry.getValue();
        }
        return DataResult.success(new EssenceMix(out));
    }

    private Map<String, Integer> toSaved() {
        Map<String, Integer> out = new LinkedHashMap<>();
        // asMap yields positive amounts in enum order. The LinkedHashMap keeps that order, with
        // "unknown" last.
        asMap().forEach((essence, amount) -> out.put(essence.id(), amount));
        if (amounts[UNKNOWN] > 0) {
            out.put(UNKNOWN_KEY, amounts[UNKNOWN]);
        }
        return out;
    }

    public static EssenceMix of(int[] amounts) {
        return new EssenceMix(amounts);
    }

    /**
     * The essence cost of {@code mb} of {@code rune}: the whole amount as the action/target pair
     * essence when one exists, otherwise split evenly between action and target, with an odd
     * drop going to the action.
     */
    public static EssenceMix ofRune(ComplexRune rune, int mb) {
        Essence pair = Essence.pair(rune.action(), rune.target());
        // Without a pair essence, 5 drops split as 3 action and 2 target. If action and target are
        // the same essence, the halves add back to the full amount.
        return pair != null ? pure(pair, mb) : pure(rune.action(), (mb + 1) / 2).plus(pure(rune.target(), mb / 2));
    }

    public static EssenceMix of(Map<Essence, Integer> amounts) {
        int[] out = new int[SLOTS];
        amounts.forEach((essence, amount) -> out[essence.ordinal()] = amount);
        return new EssenceMix(out);
    }

    public static EssenceMix pure(Essence essence, int amount) {
        int[] out = new int[SLOTS];
        out[essence.ordinal()] = amount;
        return new EssenceMix(out);
    }

    /** {@code amount} of each essence. */
    public static EssenceMix all(int amount) {
        int[] out = new int[SLOTS];
        // The fill stops before the unknown slot, so no unrevealed drops are added.
        Arrays.fill(out, 0, UNKNOWN, amount);
        return new EssenceMix(out);
    }

    /** Drops of essence whose kinds are not yet revealed. */
    public static EssenceMix unknown(int amount) {
        int[] out = new int[SLOTS];
        out[UNKNOWN] = amount;
        return new EssenceMix(out);
    }

    /** Drops melted out of a raw-essence collection at {@code perPoint} drops per unit. */
    public static EssenceMix boiled(ItemEssences essences, int perPoint) {
        int[] out = new int[SLOTS];
        // For example, strength 3 at perPoint 4 adds 12 drops of that essence.
        essences.essences().forEach((essence, strength) -> out[essence.ordinal()] += strength * perPoint);
        return new EssenceMix(out);
    }

    public Map<Essence, Integer> asMap() {
        Map<Essence, Integer> out = new EnumMap<>(Essence.class);
        for (Essence essence : Essence.values()) {
            if (amounts[essence.ordinal()] > 0) {
                out.put(essence, amounts[essence.ordinal()]);
            }
        }
        return out;
    }

    public int get(Essence essence) {
        return amounts[essence.ordinal()];
    }

    /** Amount of not-yet-revealed essence drops (see {@link #unknown(int)}). */
    public int unknown() {
        return amounts[UNKNOWN];
    }

    public boolean isUnknown() {
        return amounts[UNKNOWN] > 0;
    }

    public int[] amounts() {
        // A copy, so callers cannot alter this immutable mix.
        return amounts.clone();
    }

    public int total() {
        int total = 0;
        // The total includes the unrevealed bucket.
        for (int a : amounts)
            total += a;
        return total;
    }

    public boolean isEmpty() {
        return total() == 0;
    }

    /** Number of essence kinds present. */
    public int kinds() {
        int kinds = 0;
        // The unrevealed bucket counts as a kind here when it is non-empty.
        for (int a : amounts)
            if (a > 0)
                kinds++;
        return kinds;
    }

    /** The only essence, if the mix is pure (one kind, and nothing unrevealed); otherwise null. */
    public @Nullable Essence pureEssence() {
        // Any unrevealed drop makes the mix impure, even with only one essence present.
        if (amounts[UNKNOWN] > 0 || kinds() != 1)
            return null;
        for (Essence essence : Essence.values()) {
            if (amounts[essence.ordinal()] > 0)
                return essence;
        }
        return null;
    }

    public EssenceMix plus(EssenceMix other) {
        int[] out = amounts.clone();
        for (int i = 0; i < SLOTS; i++) {
            out[i] += other.amounts[i];
        }
        return new EssenceMix(out);
    }

    /** True when every component of {@code other} is covered by this mix. */
    public boolean holds(EssenceMix other) {
        for (int i = 0; i < SLOTS; i++) {
            if (amounts[i] < other.amounts[i])
                return false;
        }
        return true;
    }

    /** How many whole copies of {@code other} fit inside this mix; limited by the scarcest held essence. */
    public int timesHolds(EssenceMix other) {
        // Slots that other lacks impose no limit, so an empty other gives Integer.MAX_VALUE.
        // Example: holding {A:7, B:4} against {A:2, B:1} gives min(3, 4) = 3.
        int times = Integer.MAX_VALUE;
        for (int i = 0; i < SLOTS; i++) {
            if (other.amounts[i] > 0) {
                times = Math.min(times, amounts[i] / other.amounts[i]);
            }
        }
        return times;
    }

    public EssenceMix times(int factor) {
        int[] out = amounts.clone();
        for (int i = 0; i < SLOTS; i++) {
            // A negative factor ends up as zero in every slot through the constructor's clamp.
            out[i] *= factor;
        }
        return new EssenceMix(out);
    }

    /** Component-wise subtraction, clamped at zero. */
    public EssenceMix minus(EssenceMix other) {
        int[] out = amounts.clone();
        for (int i = 0; i < SLOTS; i++) {
            out[i] = Math.max(0, out[i] - other.amounts[i]);
        }
        return new EssenceMix(out);
    }

    /**
     * A proportional slice of at most {@code amount} drops, keeping the ratios. Flooring then
     * handing out the remainder by largest fraction, each never exceeding its own held amount, so
     * the slice never demands more than the mix has of anything.
     */
    public EssenceMix part(int amount) {
        int total = total();
        // Asking for at least the total returns this mix unchanged, which may be fewer drops than
        // asked.
        if (amount >= total) {
            return this;
        }
        if (amount <= 0) {
            return EMPTY;
        }
        int[] out = new int[SLOTS];
        double[] rest = new double[SLOTS];
        int given = 0;
        for (int i = 0; i < SLOTS; i++) {
            // Example: {A:5, B:3, unknown:2} with amount 4. The exact shares 2.0, 1.2 and 0.8
            // floor to 2, 1 and 0. The one drop left goes to unknown, which has the largest
            // fraction, giving {A:2, B:1, unknown:1}.
            double exact = amounts[i] * (double) amount / total;
            out[i] = (int) Math.floor(exact);
            rest[i] = exact - out[i];
            given += out[i];
        }
        while (given < amount) {
            int best = -1;
            for (int i = 0; i < SLOTS; i++) {
                // Some slot is always below its held amount while given < amount < total, so best
                // is found. Ties go to the lowest index.
                if (out[i] < amounts[i] && (best < 0 || rest[i] > rest[best])) {
                    best = i;
                }
            }
            out[best]++;
            // Marks the slot as served, so the next leftover drop goes to a different slot while
            // one is eligible.
            rest[best] = -1;
            given++;
        }
        return new EssenceMix(out);
    }

    /**
     * The mix's proportional color. An unknown component contributes {@link #UNKNOWN_COLOR}.
     */
    public int color() {
        int total = total();
        if (total == 0) {
            return 0x9FB8C4;
        }
        double r = 0, g = 0, b = 0;
        for (int i = 0; i < SLOTS; i++) {
            int color = i == UNKNOWN ? UNKNOWN_COLOR : Essence.values()[i].color();
            double w = amounts[i] / (double) total;
            // Each channel is the amount-weighted average, truncated. Half 0xFF0000 and half
            // 0x0000FF gives 0x7F007F.
            r += ((color >> 16) & 0xFF) * w;
            g += ((color >> 8) & 0xFF) * w;
            b += (color & 0xFF) * w;
        }
        return ((int) r << 16) | ((int) g << 8) | (int) b;
    }

    /** A random component's color, weighted by amount. */
    public int dropColor(RandomSource random) {
        int total = total();
        if (total == 0) {
            return color();
        }
        // pick falls in [0, total), and subtracting each amount walks the running sums. With {A:2,
        // B:3}, picks 0 to 1 give A and 2 to 4 give B.
        int pick = random.nextInt(total);
        for (int i = 0; i < SLOTS; i++) {
            pick -= amounts[i];
            if (pick < 0) {
                return i == UNKNOWN ? UNKNOWN_COLOR : Essence.values()[i].color();
            }
        }
        return color();
    }

    /** Tooltip-ready listing of each component followed by its amount, separated by commas. */
    public MutableComponent describe() {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Map.Entry<Essence, Integer> entry : asMap().entrySet()) {
            if (!first) {
                out.append(", ");
            }
            out.append(ResearchText.essence(entry.getKey())).append(" " + entry.getValue());
            first = false;
        }
        // Unrevealed drops are always listed last, after every essence.
        if (amounts[UNKNOWN] > 0) {
            if (!first) {
                out.append(", ");
            }
            out.append(Component.translatable("essence.hextale.unknown").withColor(0x6A5A7A))
                    .append(" " + amounts[UNKNOWN]);
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers every slot, including the unrevealed bucket.
        return o instanceof EssenceMix other && Arrays.equals(amounts, other.amounts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(amounts);
    }

    @Override
    public String toString() {
        return asMap() + (amounts[UNKNOWN] > 0 ? " + unknown " + amounts[UNKNOWN] : "");
    }
}
