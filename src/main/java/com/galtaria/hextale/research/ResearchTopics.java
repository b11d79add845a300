/*
 * Builds a fixed, ordered list of research topics when the class initialises, and offers lookups
 * over that list. Every public constant is made by one of three factory helpers. Each helper
 * passes through register into the shared ALL list, so the list order matches the order in which
 * the constants are declared. The two codecs, the lookups by id, index, brew and item, and the
 * mayMake gate all read that one list. mayMake uses the item lookup and lets a stack through when
 * no topic gates it or when the given knowledge has researched the gating topic.
 */
package com.galtaria.hextale.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HextechPickaxe;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * Registry of every research topic.
 */
public final class ResearchTopics {
    /**
     * This field must be declared before every topic constant. Static fields initialise from top
     * to bottom, so if the list came later, the add, lab and brew calls would find it null during
     * class initialisation. The insertion order matters because byIndex and the stream codec's
     * fallback both depend on positions.
     */
    private static final List<ResearchTopic> ALL = new ArrayList<>();

    /**
     * Serialises a topic by its id; unknown ids are an error.
     */
    public static final Codec<ResearchTopic> CODEC = Codec.STRING.comapFlatMap(id -> {
        // The lookup runs when a value is decoded, not when the class loads, so it sees the full
        // list even though this field is declared above the topics. For example, "pump" decodes to
        // PUMP, and encoding turns it back into its id.
        ResearchTopic match = byId(id);
        return match == null ? DataResult.error(() -> "Unknown research topic " + id) : DataResult.success(match);
    }, ResearchTopic::id);

    // Unknown ids fall back to the first registered topic.
    public static final StreamCodec<ByteBuf, ResearchTopic> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(id -> {
        // Unlike CODEC, network decoding never fails. An unrecognised id such as "no_such_topic"
        // becomes the first registered topic, DRAIN_VALVE, instead of an error.
        ResearchTopic match = byId(id);
        return match == null ? ALL.getFirst() : match;
    }, ResearchTopic::id);

    private ResearchTopics() {
    }

    /**
     * This is the first registration, so it sits at index 0 and is the topic the stream codec
     * falls back to.
     */
    public static final ResearchTopic DRAIN_VALVE = add("drain_valve", 1, Essence.WATER, Essence.EARTH, ModItems.DRAIN_VALVE);

    public static final ResearchTopic PUMP = add("pump", 1, Essence.AIR, Essence.WATER, ModItems.PUMP);
    public static final ResearchTopic GOGGLES = add("researchers_goggles", 1, Essence.LIGHT, Essence.SHADOW,
            ModItems.RESEARCHERS_GOGGLES);
    /**
     * A topic can take several item suppliers, and it gates all of them.
     */
    public static final ResearchTopic RESEARCHER_ROBE = add("researcher_robe", 1, Essence.AIR, Essence.LIFE,
            ModItems.RESEARCHER_ROBE, ModItems.RESEARCHER_HOOD, ModItems.RESEARCHER_TROUSERS, ModItems.RESEARCHER_BOOTS);
    public static final ResearchTopic ESSENCE_STICKER = add("essence_sticker", 2, Essence.LIFE, Essence.WATER,
            ModItems.ESSENCE_STICKER);
    public static final ResearchTopic PYLON_FILTER = add("pylon_filter", 2, Essence.AIR, Essence.LIGHT, ModItems.PYLON_FILTER);
    public static final ResearchTopic CIRCLE = add("hextech_altar", 1, Essence.SPARK, Essence.EARTH,
            ModItems.HEXTECH_ALTAR, ModItems.PEDESTAL, ModItems.RUNE_STELE);
    public static final ResearchTopic BIG_ESSENCE_JAR = add("big_essence_jar", 1, Essence.WATER, Essence.LIGHT,
            ModItems.ESSENCE_TANK);
    public static final ResearchTopic LAPIDARY = add("hex_lapidary", 1, Essence.EARTH, Essence.SPARK, ModItems.HEX_LAPIDARY,
            ModItems.CUTTING_DISC);
    /**
     * For any of these items, of(Item) returns this topic unless a topic registered earlier also
     * opens that item.
     */
    public static final ResearchTopic HEXSTEEL = add("hexsteel", 1, Essence.METAL, Essence.FIRE, ModItems.HEXSTEEL_INGOT,
            ModItems.HEXSTEEL_SWORD, ModItems.HEXSTEEL_PICKAXE, ModItems.HEXSTEEL_AXE,
            ModItems.HEXSTEEL_SHOVEL, ModItems.HEXSTEEL_HOE, ModItems.HEXSTEEL_HELMET,
            ModItems.HEXSTEEL_CHESTPLATE, ModItems.HEXSTEEL_LEGGINGS, ModItems.HEXSTEEL_BOOTS);

    public static final ResearchTopic MASTER_DISC = add("master_cutting_disc", 2, Essence.SPARK, Essence.LIGHT,
            ModItems.MASTER_CUTTING_DISC);
    public static final ResearchTopic HEXTECH_LAMP = add("hextech_lamp", 2, Essence.LIGHT, Essence.FIRE, ModItems.HEXTECH_LAMP);
    public static final ResearchTopic CRYSTAL_BATTERY = add("crystal_battery", 2, Essence.SPARK, Essence.METAL,
            ModItems.CRYSTAL_BATTERY);

    // Lab machinery.
    public static final ResearchTopic CHEM_BURNER = lab("chem_burner", 1, Essence.FIRE, Essence.AIR, ModItems.CHEM_BURNER);
    /**
     * These calls go through lab, so they record the LAB bench instead of TABLE, with items and no
     * brew.
     */
    public static final ResearchTopic MIASMA_VENT = lab("miasma_vent", 2, Essence.DECAY, Essence.AIR, ModItems.MIASMA_VENT);
    public static final ResearchTopic MAGIC_TREE = lab("magic_sapling", 2, Essence.LIFE, Essence.LIGHT, ModItems.MAGIC_SAPLING);
    public static final ResearchTopic AXOLOTL_TANK = lab("axolotl_tank", 1, Essence.WATER, Essence.LIFE, ModItems.AXOLOTL_TANK);
    public static final ResearchTopic CHEM_STILL = lab("chem_still", 2, Essence.FIRE, Essence.EARTH, ModItems.CHEM_STILL);
    public static final ResearchTopic PINK_BRAZIER = lab("pink_brazier", 2, Essence.FIRE, Essence.SPARK,
            ModItems.PINK_BRAZIER);
    public static final ResearchTopic SYNTHETIC_CRYSTAL = lab("synthetic_crystal", 2, Essence.LIGHT, Essence.EARTH,
            ModItems.SYNTHETIC_CRYSTAL);

    // Brews — lab-only.
    public static final ResearchTopic COMBUSTIBLE_MIX = brew("combustible_mix", 1, Brew.FUEL, Essence.FIRE, Essence.SHADOW);
    /**
     * Brew topics register an empty item list and record their brew, and forBrew finds them by
     * that brew.
     */
    public static final ResearchTopic GROWTH_TONIC = brew("growth_tonic", 2, Brew.GROWTH, Essence.LIFE, Essence.LIGHT);
    public static final ResearchTopic COOLANT = brew("coolant", 2, Brew.COOLANT, Essence.WATER, Essence.SHADOW);
    public static final ResearchTopic GLOW_MIX = brew("glow_mix", 2, Brew.GLOW, Essence.WATER, Essence.LIFE);
    public static final ResearchTopic ACID = brew("acid", 2, Brew.ACID, Essence.SHADOW, Essence.WATER);
    public static final ResearchTopic RAW_SHIMMER = brew("raw_shimmer", 3, Brew.RAW_SHIMMER, Essence.LIGHT, Essence.LIFE);

    public static final ResearchTopic HEXTECH_PICKAXE = add("hextech_pickaxe", 2, Essence.METAL, Essence.EARTH,
            ModItems.pickaxe(HextechPickaxe.HEXTECH));
    public static final ResearchTopic HEXTECH_AXE = add("hextech_axe", 2, Essence.METAL, Essence.LIFE,
            ModItems.HEXTECH_AXE);
    public static final ResearchTopic HEXTECH_SHOVEL = add("hextech_shovel", 2, Essence.EARTH, Essence.METAL,
            ModItems.HEXTECH_SHOVEL);
    public static final ResearchTopic HEXTECH_SWORD = add("hextech_sword", 2, Essence.FIRE, Essence.METAL,
            ModItems.HEXTECH_SWORD);
    public static final ResearchTopic HEX_FOUNDRY = add("hex_foundry", 2, Essence.FIRE, Essence.EARTH, ModItems.HEX_FOUNDRY);
    public static final ResearchTopic WHIRL_REAPER = add("whirl_reaper", 1, Essence.AIR, Essence.LIFE, ModItems.WHIRL_REAPER);
    public static final ResearchTopic HEX_SAWMILL = add("hex_sawmill", 1, Essence.METAL, Essence.LIFE, ModItems.HEX_SAWMILL);
    public static final ResearchTopic GREEDY_FUNNEL = add("greedy_funnel", 2, Essence.SHADOW, Essence.LIFE, ModItems.GREEDY_FUNNEL);
    public static final ResearchTopic ARC_SPIRE = add("arc_spire", 2, Essence.SPARK, Essence.SHADOW, ModItems.ARC_SPIRE);
    public static final ResearchTopic RUNE_SHACKLES = add("rune_shackles", 2, Essence.SHADOW, Essence.EARTH, ModItems.RUNE_SHACKLES);
    public static final ResearchTopic XP_CONDENSER = add("xp_condenser", 2, Essence.LIGHT, Essence.LIFE, ModItems.XP_CONDENSER);
    public static final ResearchTopic FIELD_WARD = add("field_ward", 1, Essence.LIGHT, Essence.EARTH, ModItems.FIELD_WARD);

    // Pylon network.
    public static final ResearchTopic GATHERING_PYLON = add("gathering_pylon", 2, Essence.AIR, Essence.SPARK,
            ModItems.GATHERING_PYLON);
    public static final ResearchTopic SENDING_PYLON = add("sending_pylon", 2, Essence.AIR, Essence.METAL,
            ModItems.SENDING_PYLON);
    public static final ResearchTopic RELAY_PYLON = add("relay_pylon", 2, Essence.SPARK, Essence.METAL,
            ModItems.RELAY_PYLON);
    public static final ResearchTopic SIPHON_PYLON = add("siphon_pylon", 3, Essence.WATER, Essence.AIR,
            ModItems.SIPHON_PYLON);

    public static final ResearchTopic SORTING_MATRIX = add("sorting_matrix", 3, Essence.LIGHT, Essence.METAL,
            ModItems.SORTING_MATRIX);

    public static final ResearchTopic HEXCORE = add("hexcore", 3, Essence.SPARK, Essence.LIGHT, ModItems.HEXCORE);
    public static final ResearchTopic HEXTECH_SKYPACK = add("hextech_skypack", 3, Essence.AIR, Essence.SPARK,
            ModItems.HEXTECH_SKYPACK);
    public static final ResearchTopic REFINED_PICKAXE = add("refined_hextech_pickaxe", 3, Essence.METAL, Essence.SPARK,
            ModItems.pickaxe(HextechPickaxe.REFINED));
    public static final ResearchTopic RADIANT_PICKAXE = add("radiant_hextech_pickaxe", 3, Essence.LIGHT, Essence.METAL,
            ModItems.pickaxe(HextechPickaxe.RADIANT));

    /**
     * List.of rejects null elements, so a null supplier here would throw during class
     * initialisation. The topic gets the TABLE bench and no brew.
     */
    @SafeVarargs
    private static ResearchTopic add(String id, int tier, Essence action, Essence target,
                                     Supplier<? extends ItemLike>... items) {
        return register(new ResearchTopic(id, List.of(items), action, target, tier, ResearchTopic.Bench.TABLE, null));
    }

    /**
     * This is the same as add except that the bench is LAB.
     */
    @SafeVarargs
    private static ResearchTopic lab(String id, int tier, Essence action, Essence target,
                                     Supplier<? extends ItemLike>... items) {
        return register(new ResearchTopic(id, List.of(items), action, target, tier, ResearchTopic.Bench.LAB, null));
    }

    private static ResearchTopic brew(String id, int tier, Brew brew, Essence action, Essence target) {
        // The essences are passed in the order action, then target, to match the other two
        // helpers.
        return register(new ResearchTopic(id, List.of(), action, target, tier, ResearchTopic.Bench.LAB, brew));
    }

    /**
     * Ids are not checked for duplicates. If an id were repeated, byId would always return the
     * earlier entry and never the later one.
     */
    private static ResearchTopic register(ResearchTopic topic) {
        ALL.add(topic);
        return topic;
    }

    public static List<ResearchTopic> all() {
        // The caller gets a read-only view of the live list, not a copy.
        return Collections.unmodifiableList(ALL);
    }

    /** Topics researched at the table. */
    public static List<ResearchTopic> table() {
        // Each call builds a new unmodifiable list in registration order by scanning every topic.
        return ALL.stream().filter(t -> !t.lab()).toList();
    }

    /** Topics researched in the lab. */
    public static List<ResearchTopic> lab() {
        return ALL.stream().filter(ResearchTopic::lab).toList();
    }

    /** The topic for the given brew, or {@code null}. */
    public static @Nullable ResearchTopic forBrew(Brew brew) {
        // Brews are compared by reference, and the first match is returned. If the argument is
        // null, the result is the first topic whose brew() is null.
        for (ResearchTopic topic : ALL) {
            if (topic.brew() == brew) return topic;
        }
        return null;
    }

    public static @Nullable ResearchTopic byId(String id) {
        // The search runs in registration order and the first topic with an equal id wins.
        for (ResearchTopic topic : ALL) {
            if (topic.id().equals(id)) return topic;
        }
        return null;
    }

    public static @Nullable ResearchTopic byIndex(int index) {
        // The index is checked against the bounds of the registration order. For example, 0 gives
        // DRAIN_VALVE and 1 gives PUMP, while -1 or ALL.size() gives null. Reordering the
        // constants shifts every index after the change.
        return index >= 0 && index < ALL.size() ? ALL.get(index) : null;
    }

    /**
     * The first topic that opens the item, or {@code null}.
     * {@link #BIG_ESSENCE_JAR} is skipped.
     */
    public static @Nullable ResearchTopic of(Item item) {
        for (ResearchTopic topic : ALL) {
            // The jar topic is skipped by reference. Its tank item is therefore gated only if some
            // other topic opens it; otherwise of returns null and mayMake treats the item as
            // ungated.
            if (topic == BIG_ESSENCE_JAR) continue;
            if (topic.opens(item)) return topic;
        }
        return null;
    }

    /** {@code true} when the stack is ungated or its topic is researched in this knowledge. */
    public static boolean mayMake(Player player, ItemStack stack, RuneKnowledge knowledge) {
        // An empty stack never triggers a topic lookup, so it counts as ungated and mayMake
        // returns true without asking the knowledge object.
        ResearchTopic topic = stack.isEmpty() ? null : of(stack.getItem());
        // If a stack's first matching topic is, say, HEXSTEEL, the result depends only on whether
        // this knowledge has researched HEXSTEEL.
        return topic == null || knowledge.researched(topic);
    }
}
