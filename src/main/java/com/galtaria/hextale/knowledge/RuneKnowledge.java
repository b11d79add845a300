package com.galtaria.hextale.knowledge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Everything a player has learned, as a player data attachment.
 *
 * <p>Complex runes are stored by key, topic solves by topic id.
 */
public final class RuneKnowledge {

    private static final Codec<Map<String, Integer>> INT_MAP = Codec.unboundedMap(Codec.STRING, Codec.INT);
    private static final Codec<Map<String, List<Long>>> BITS_MAP = Codec.unboundedMap(Codec.STRING, Codec.LONG.listOf());

    /**
     * Every field is optional and defaults to empty, so saved data lacking a field still loads.
     */
    public static final MapCodec<RuneKnowledge> MAP_CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            INT_MAP.optionalFieldOf("stars", Map.of()).forGetter(RuneKnowledge::starsByKey),
            Codec.STRING.listOf().optionalFieldOf("researched", List.of()).forGetter(k -> List.copyOf(k.researched)),
            BITS_MAP.optionalFieldOf("seen", Map.of()).forGetter(k -> bitsByKey(k.seen)),
            Codec.STRING.listOf().optionalFieldOf("studied", List.of()).forGetter(k -> List.copyOf(k.studied)),
            Codec.STRING.listOf().optionalFieldOf("quests", List.of()).forGetter(k -> List.copyOf(k.quests)),
            INT_MAP.optionalFieldOf("attempts", Map.of()).forGetter(k -> Map.copyOf(k.attempts)),
            Codec.STRING.listOf().optionalFieldOf("observed", List.of()).forGetter(k -> List.copyOf(k.observed))
    ).apply(inst, RuneKnowledge::new));
    public static final Codec<RuneKnowledge> CODEC = MAP_CODEC.codec();

    /**
     * Each string list is capped at 4096 entries when encoded for the network.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRINGS = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(4096));
    private static final StreamCodec<ByteBuf, Map<String, Integer>> INTS =
            ByteBufCodecs.map(LinkedHashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT);
    /**
     * Up to 64 longs per topic, so at most 4096 seen cells, indices 0 to 4095, travel over the
     * network.
     */
    private static final StreamCodec<ByteBuf, Map<String, List<Long>>> BITS =
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list(64)));
    public static final StreamCodec<ByteBuf, RuneKnowledge> STREAM_CODEC = StreamCodec.composite(
            INTS, RuneKnowledge::starsByKey,
            STRINGS, k -> List.copyOf(k.researched),
            BITS, k -> bitsByKey(k.seen),
            STRINGS, k -> List.copyOf(k.studied),
            STRINGS, k -> List.copyOf(k.quests),
            INTS, k -> new LinkedHashMap<>(k.attempts),
            STRINGS, k -> List.copyOf(k.observed),
            RuneKnowledge::new
    );

    /** Learned resonances mapped to their current star count. */
    private final Map<ComplexRune, Integer> stars = new LinkedHashMap<>();
    private final Set<String> researched = new LinkedHashSet<>();
    private final Set<String> studied = new LinkedHashSet<>();
    private final Set<String> quests = new LinkedHashSet<>();
    /**
     * Seen cells and attempts are kept unordered; the other collections keep insertion order.
     */
    private final Map<String, BitSet> seen = new HashMap<>();
    private final Map<String, Integer> attempts = new HashMap<>();
    private final Set<String> observed = new LinkedHashSet<>();

    public RuneKnowledge() {}

    private RuneKnowledge(Map<String, Integer> stars, List<String> researched, Map<String, List<Long>> seen,
                          List<String> studied, List<String> quests, Map<String, Integer> attempts, List<String> observed) {
        stars.forEach((key, value) -> {
            ComplexRune rune = ComplexRunes.byKey(key);
            // Keys with no matching rune and counts of 0 or less are dropped, and counts above 3
            // become 3.
            if (rune != null && value > 0) this.stars.put(rune, Math.min(3, value));
        });
        this.researched.addAll(researched);
        this.studied.addAll(studied);
        this.quests.addAll(quests);
        readBits(seen, this.seen);
        attempts.forEach((key, value) -> {
            // Attempt counts of 0 or less are dropped.
            if (value > 0) this.attempts.put(key, value);
        });
        this.observed.addAll(observed);
    }

    private Map<String, Integer> starsByKey() {
        Map<String, Integer> out = new LinkedHashMap<>();
        stars.forEach((rune, value) -> out.put(rune.key(), value));
        return out;
    }

    private static void readBits(Map<String, List<Long>> in, Map<String, BitSet> out) {
        // The inverse of bitsByKey: BitSet.valueOf reads the same little-endian longs that
        // toLongArray writes.
        in.forEach((key, value) -> out.put(key, BitSet.valueOf(value.stream().mapToLong(Long::longValue).toArray())));
    }

    private static Map<String, List<Long>> bitsByKey(Map<String, BitSet> in) {
        Map<String, List<Long>> out = new HashMap<>();
        in.forEach((key, value) -> {
            List<Long> longs = new ArrayList<>();
            for (long l : value.toLongArray()) longs.add(l);
            out.put(key, longs);
        });
        return out;
    }

    public boolean knows(ComplexRune rune) {
        return stars.containsKey(rune);
    }

    /** Zero when unlearned, 1–3 once it is known. */
    public int stars(ComplexRune rune) {
        return stars.getOrDefault(rune, 0);
    }

    /**
     * Learn — or re-learn — a resonance, clamped to 1–3 stars. Only ever raises the mark.
     *
     * @return {@code true} when this is the first time the resonance was learned
     */
    public boolean learn(ComplexRune rune, int stars) {
        // Checked before merging, since the merge always leaves the rune known.
        boolean fresh = !knows(rune);
        // The new mark is clamped to 1–3, so 0 gives 1 and 7 gives 3, and merge keeps the higher
        // of old and new: learning at 1 after 3 keeps 3.
        this.stars.merge(rune, Math.max(1, Math.min(3, stars)), Math::max);
        return fresh;
    }

    /** Forget a resonance outright, star and all. */
    public boolean forget(ComplexRune rune) {
        return stars.remove(rune) != null;
    }

    public int runeCount() {
        return stars.size();
    }

    /** Everything learned, in the order it was learned. */
    public List<ComplexRune> runes() {
        // Re-learning does not move a rune, since LinkedHashMap keeps the first insertion order.
        return List.copyOf(stars.keySet());
    }

    public boolean researched(ResearchTopic topic) {
        return researched.contains(topic.id());
    }

    /** @return {@code true} when this is the first time the topic was solved */
    public boolean research(ResearchTopic topic) {
        return researched.add(topic.id());
    }

    /** Forget every topic solved, along with seen cells, attempts and observed compounds. */
    public void forgetResearch() {
        researched.clear();
        seen.clear();
        attempts.clear();
        observed.clear();
    }

    public boolean observed(Essence compound) {
        return observed.contains(compound.id());
    }

    /** @return {@code true} when this is the first time this compound portion has been seen */
    public boolean observe(Essence compound) {
        return observed.add(compound.id());
    }

    /** The cells of this topic's grid the player has seen contents for this attempt. */
    public BitSet seen(ResearchTopic topic) {
        BitSet bits = seen.get(topic.id());
        // A clone, so changes by the caller never reach the stored cells.
        return bits == null ? new BitSet() : (BitSet) bits.clone();
    }

    /** @return {@code true} when at least one new cell came into view */
    public boolean see(ResearchTopic topic, int[] cells) {
        BitSet bits = seen.computeIfAbsent(topic.id(), id -> new BitSet());
        boolean grew = false;
        for (int cell : cells) {
            // Cells must not be negative; BitSet throws on a negative index.
            if (!bits.get(cell)) {
                bits.set(cell);
                grew = true;
            }
        }
        return grew;
    }

    /** How many times this topic has been failed. */
    public int attempt(ResearchTopic topic) {
        return attempts.getOrDefault(topic.id(), 0);
    }

    /** Burn the current attempt: note the failure and make everything unseen again. */
    public int burn(ResearchTopic topic) {
        // Clears only this topic's seen cells; the count returned includes this failure, so the
        // first burn returns 1.
        seen.remove(topic.id());
        return attempts.merge(topic.id(), 1, Integer::sum);
    }

    public boolean hasStudied(Identifier item) {
        // Items are kept as their Identifier string.
        return studied.contains(item.toString());
    }

    /** @return {@code true} when studying this actually taught something new */
    public boolean study(Identifier item) {
        return studied.add(item.toString());
    }

    public void forgetItems() {
        studied.clear();
    }

    public Set<String> studied() {
        // A read-only view that follows later changes to the set.
        return Collections.unmodifiableSet(studied);
    }

    public boolean questDone(com.galtaria.hextale.quest.Quest quest) {
        return quests.contains(quest.id());
    }

    public void completeQuest(com.galtaria.hextale.quest.Quest quest) {
        quests.add(quest.id());
    }

    public void forgetQuests() {
        quests.clear();
    }

    public RuneKnowledge copy() {
        // Goes through the same constructor as decoding, so the copy is clamped and filtered the
        // same way; the order of attempts is not kept.
        return new RuneKnowledge(starsByKey(), List.copyOf(researched), bitsByKey(seen), List.copyOf(studied),
                List.copyOf(quests), Map.copyOf(attempts), List.copyOf(observed));
    }
}
