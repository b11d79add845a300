/*
 * Holds an item's essence weights per element and its tier. It provides a data codec that names
 * elements by string id and a network codec that sends elements by enum ordinal. The map is copied
 * so that insertion order is kept, which decides ties in main().
 */
package com.galtaria.hextale.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.rune.Essence;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The elemental makeup of an item: essence weights per element and the item's tier.
 *
 * <p>{@link #essences()} keeps the insertion order of the given map.
 */
public record ItemEssences(Map<Essence, Integer> essences, int tier) {

    /**
     * An unknown id gives a DataResult error, so decoding fails rather than storing a null key.
     */
    private static final Codec<Essence> ELEMENT = Codec.STRING.comapFlatMap(id -> {
        var essence = Essence.byId(id);
        return essence != null ? DataResult.success(essence) : DataResult.error(() -> "Unknown element: " + id);
    }, Essence::id);

    /**
     * Weights must be 1 to 64 and the tier 1 to 3; a missing tier decodes as 1.
     */
    public static final Codec<ItemEssences> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(ELEMENT, Codec.intRange(1, 64)).fieldOf("essences").forGetter(ItemEssences::essences),
            Codec.intRange(1, 3).optionalFieldOf("tier", 1).forGetter(ItemEssences::tier))
            .apply(instance, ItemEssences::new));

    /**
     * Sender and receiver must share the same Essence ordinal order; the getter copies into a
     * LinkedHashMap to match the map codec's type.
     */
    public static final StreamCodec<ByteBuf, ItemEssences> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(LinkedHashMap::new, ByteBufCodecs.VAR_INT
                            .map(i -> Essence.values()[i], Enum::ordinal), ByteBufCodecs.VAR_INT),
            e -> new LinkedHashMap<>(e.essences),
            ByteBufCodecs.VAR_INT, ItemEssences::tier,
            ItemEssences::new);

    public ItemEssences {
        essences = new LinkedHashMap<>(essences);
    }

    /**
     * Pairs alternate element and weight, so of(2, FIRE, 3, WATER, 5) gives {FIRE=3, WATER=5} with
     * tier 2; a duplicate element keeps its last weight.
     */
    public static ItemEssences of(int tier, Object... pairs) {
        var map = new LinkedHashMap<Essence, Integer>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((Essence) pairs[i], (Integer) pairs[i + 1]);
        }
        return new ItemEssences(map, tier);
    }

    /** The item's dominant element; fire when there is none. */
    public Essence main() {
        Essence best = null;
        int points = 0;
        for (var e : essences.entrySet()) {
            // The strict comparison keeps the earlier entry on a tie, so {WATER=4, EARTH=4} gives
            // WATER; weights of zero or less are never picked.
            if (e.getValue() > points) {
                best = e.getKey();
                points = e.getValue();
            }
        }
        return best == null ? Essence.FIRE : best;
    }
}
