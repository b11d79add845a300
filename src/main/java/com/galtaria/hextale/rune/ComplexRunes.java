/*
 * Builds the fixed table of complex runes once, in the static initialiser, and indexes each rune
 * three ways: by position in a list, by its action_target key and by the ordinals of its two
 * essences. The string codec resolves saved keys through the key map. The network codec sends only
 * the position and reads it back from the list, so both sides must build the table in the same
 * order. Lookups return null for any key or pair the table never registered.
 */
package com.galtaria.hextale.rune;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * The complex-rune registry - every ordered pair of distinct primal essences, as an action on a
 * target (72 of them). Each rune's {@link RuneCategory} is set explicitly in the table below.
 */
public final class ComplexRunes {

    /** {@code 9 * 8}: every primal acting on every *other* primal (identity is never a rune). */
    public static final int COUNT = 72;

    /**
     * Insertion order sets each rune's index. This list must be declared above STREAM_CODEC,
     * because ALL::get binds this list when that field initialises.
     */
    private static final List<ComplexRune> ALL = new ArrayList<>();
    private static final Map<String, ComplexRune> BY_KEY = new HashMap<>();
    /** {@code [action][target]}; a same-essence action on itself is never set (null). */
    private static final ComplexRune[][] BY_PAIR =
            new ComplexRune[Essence.values().length][Essence.values().length];

    /** By key, e.g. {@code fire_water}. */
    public static final Codec<ComplexRune> CODEC = Codec.STRING.comapFlatMap(id -> {
        ComplexRune r = BY_KEY.get(id);
        // An unknown key becomes a DataResult error rather than an exception, so decoding saved
        // data reports it instead of throwing.
        return r != null ? DataResult.success(r) : DataResult.error(() -> "Unknown rune: " + id);
    }, ComplexRune::key);

    /**
     * Writes a rune as a VarInt of its index and decodes by reading that slot of ALL; for example
     * fire_water, added first, travels as 0.
     */
    public static final StreamCodec<ByteBuf, ComplexRune> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(ALL::get, ComplexRune::index);

    private ComplexRunes() {}

    // Rows are actions, columns targets: fire water earth air light shadow life metal spark (self-pair skipped).
    static {
        // Shorthand for the data table: the action essence acting on the target essence.
        Essence FR = Essence.FIRE, WA = Essence.WATER, EA = Essence.EARTH,
                AI = Essence.AIR, LI = Essence.LIGHT, SH = Essence.SHADOW, LF = Essence.LIFE,
                MT = Essence.METAL, SP = Essence.SPARK;

        // Each call appends one rune, so this row takes indices 0 to 7 (fire_water is 0,
        // fire_spark 7) and the next row continues at 8. Reordering or inserting entries renumbers
        // every later rune and changes what a sent index means.
        rune(FR, WA, RuneCategory.ENERGY);        rune(FR, EA, RuneCategory.DESTRUCTION); rune(FR, AI, RuneCategory.DESTRUCTION);    rune(FR, LI, RuneCategory.CREATION);   rune(FR, SH, RuneCategory.DESTRUCTION); rune(FR, LF, RuneCategory.DESTRUCTION); rune(FR, MT, RuneCategory.CREATION); rune(FR, SP, RuneCategory.DESTRUCTION);
        rune(WA, FR, RuneCategory.PROTECTION);    rune(WA, EA, RuneCategory.DESTRUCTION); rune(WA, AI, RuneCategory.PROTECTION);   rune(WA, LI, RuneCategory.PERCEPTION); rune(WA, SH, RuneCategory.PROTECTION);  rune(WA, LF, RuneCategory.LIFE);        rune(WA, MT, RuneCategory.DESTRUCTION); rune(WA, SP, RuneCategory.ENERGY);
        rune(EA, FR, RuneCategory.PROTECTION);    rune(EA, WA, RuneCategory.LIQUIDS);     rune(EA, AI, RuneCategory.MOVEMENT);     rune(EA, LI, RuneCategory.CREATION);   rune(EA, SH, RuneCategory.PROTECTION);  rune(EA, LF, RuneCategory.LIFE);        rune(EA, MT, RuneCategory.PROTECTION);  rune(EA, SP, RuneCategory.PROTECTION);
        rune(AI, FR, RuneCategory.ENERGY);        rune(AI, WA, RuneCategory.LIQUIDS);     rune(AI, EA, RuneCategory.MOVEMENT);     rune(AI, LI, RuneCategory.PERCEPTION); rune(AI, SH, RuneCategory.PROTECTION);  rune(AI, LF, RuneCategory.LIFE);        rune(AI, MT, RuneCategory.MOVEMENT);    rune(AI, SP, RuneCategory.ENERGY);
        rune(LI, FR, RuneCategory.DESTRUCTION);   rune(LI, WA, RuneCategory.LIFE);        rune(LI, EA, RuneCategory.PERCEPTION); rune(LI, AI, RuneCategory.PERCEPTION); rune(LI, SH, RuneCategory.PROTECTION);  rune(LI, LF, RuneCategory.LIFE);        rune(LI, MT, RuneCategory.MECHANICS);   rune(LI, SP, RuneCategory.ENERGY);
        rune(SH, FR, RuneCategory.PROTECTION);    rune(SH, WA, RuneCategory.LIQUIDS);     rune(SH, EA, RuneCategory.MOVEMENT);     rune(SH, AI, RuneCategory.PROTECTION);   rune(SH, LI, RuneCategory.PERCEPTION); rune(SH, LF, RuneCategory.DESTRUCTION); rune(SH, MT, RuneCategory.DESTRUCTION); rune(SH, SP, RuneCategory.ENERGY);
        rune(LF, FR, RuneCategory.LIFE);          rune(LF, WA, RuneCategory.LIQUIDS);     rune(LF, EA, RuneCategory.LIFE);         rune(LF, AI, RuneCategory.LIFE);       rune(LF, LI, RuneCategory.PERCEPTION); rune(LF, SH, RuneCategory.PROTECTION);  rune(LF, MT, RuneCategory.CREATION);  rune(LF, SP, RuneCategory.ENERGY);
        rune(MT, FR, RuneCategory.MECHANICS);     rune(MT, WA, RuneCategory.LIQUIDS);     rune(MT, EA, RuneCategory.DESTRUCTION); rune(MT, AI, RuneCategory.MOVEMENT);   rune(MT, LI, RuneCategory.PROTECTION);  rune(MT, SH, RuneCategory.PROTECTION);  rune(MT, LF, RuneCategory.MECHANICS);   rune(MT, SP, RuneCategory.MECHANICS);
        rune(SP, FR, RuneCategory.DESTRUCTION);   rune(SP, WA, RuneCategory.DESTRUCTION); rune(SP, EA, RuneCategory.DESTRUCTION); rune(SP, AI, RuneCategory.DESTRUCTION); rune(SP, LI, RuneCategory.PROTECTION);  rune(SP, SH, RuneCategory.MOVEMENT);    rune(SP, LF, RuneCategory.MOVEMENT);   rune(SP, MT, RuneCategory.MECHANICS);
    }

    private static void rune(Essence action, Essence target, RuneCategory category) {
        // The index is the list size before the add, which keeps each rune's index equal to its
        // position in ALL.
        ComplexRune r = new ComplexRune(ALL.size(), action, target, category);
        ALL.add(r);
        BY_KEY.put(r.key(), r);
        // Ordinals index the array directly, and the primals are the first nine Essence constants,
        // so only cells 0-8 are filled and the self-pair diagonal stays null.
        BY_PAIR[action.ordinal()][target.ordinal()] = r;
    }

    public static List<ComplexRune> all() {
        // A read-only view, so callers can't shift indices by adding or removing runes.
        return Collections.unmodifiableList(ALL);
    }

    /** The rune for action acting on target - never null for two distinct primals. */
    public static @Nullable ComplexRune of(Essence action, Essence target) {
        // Null for a same-essence pair or when either essence is a tier-1 mixture, since those
        // cells are never filled; for example, of(WATER, FIRE) gives water_fire, index 8.
        return BY_PAIR[action.ordinal()][target.ordinal()];
    }

    public static @Nullable ComplexRune byKey(String key) {
        // Exact, case-sensitive match on action_target; unlike Essence.byId, it neither lowercases
        // nor maps legacy ids.
        return BY_KEY.get(key);
    }
}
