/*
 * Holds a fixed vocabulary that links lowercase item-name words to one or two weighted essences,
 * built once when the class is initialised. The static block fills the shared WORDS map through
 * the private word helper, one call per token, and mentions scans that map to report whether an
 * essence appears in any entry. Each map value is a flat array that alternates an Essence constant
 * with its integer weight. Other code in the package reads WORDS directly, and the map stays open
 * to changes after loading, so the static block's content is the only starting state.
 */
package com.galtaria.hextale.research;

import com.galtaria.hextale.rune.Essence;

import java.util.LinkedHashMap;
import java.util.Map;

/** Vocabulary mapping item-name words to essence weights. */
final class ItemEssenceWords {
    /**
     * Keyed by token; the value is the exact varargs array passed to word, such as [EARTH, 4,
     * SHADOW, 2] for "deepslate". LinkedHashMap keeps the insertion order of the static block, so
     * a scan in mentions meets entries in source order. A second put for the same token would
     * replace the value but keep the key's first position. This field must stay above the static
     * block, because Java runs static initialisers in text order and word would otherwise put into
     * a null map.
     */
    static final Map<String, Object[]> WORDS = new LinkedHashMap<>();

    /**
     * The class holds only static data and helpers, so the private constructor blocks any instance
     * from being created.
     */
    private ItemEssenceWords() {}

    static {
        // Each call pairs a token with one or two (essence, weight) pairs. Across the block,
        // weights run from 1 up to 9. A single-pair entry such as "stone" stores a two-element
        // array [EARTH, 4].
        word("stone", Essence.EARTH, 4); word("cobblestone", Essence.EARTH, 4);
        // A two-pair entry stores four elements. For "tuff" that is [EARTH, 3, ASH, 2], so index 0
        // and index 2 hold essences and index 1 and index 3 hold their weights.
        word("deepslate", Essence.EARTH, 4, Essence.SHADOW, 2); word("tuff", Essence.EARTH, 3, Essence.ASH, 2);
        word("calcite", Essence.EARTH, 2, Essence.CRYSTAL, 2); word("granite", Essence.EARTH, 3, Essence.MAGMA, 1);
        word("diorite", Essence.EARTH, 3, Essence.CRYSTAL, 1); word("andesite", Essence.EARTH, 4);
        word("dirt", Essence.EARTH, 3, Essence.PLANT, 1); word("rooted", Essence.PLANT, 2);
        word("farmland", Essence.PLANT, 2, Essence.WATER, 1); word("grass", Essence.PLANT, 3);
        word("podzol", Essence.EARTH, 2, Essence.DECAY, 1); word("mycelium", Essence.PLANT, 3, Essence.DECAY, 2);
        word("gravel", Essence.EARTH, 4); word("sand", Essence.EARTH, 4);
        word("sandstone", Essence.EARTH, 4); word("brick", Essence.EARTH, 2, Essence.FIRE, 1);
        word("terracotta", Essence.EARTH, 4, Essence.FIRE, 1); word("glazed", Essence.CRYSTAL, 2, Essence.FIRE, 1);
        word("concrete", Essence.EARTH, 4); word("powder", Essence.EARTH, 3);
        word("obsidian", Essence.MAGMA, 3, Essence.EARTH, 2); word("crying", Essence.RIFT, 2, Essence.MAGIC, 1);
        word("ore", Essence.ORE, 4, Essence.EARTH, 1); word("raw", Essence.ORE, 3, Essence.METAL, 1);
        word("diamond", Essence.CRYSTAL, 9, Essence.LIGHT, 2); word("emerald", Essence.CRYSTAL, 5, Essence.LIFE, 2);
        word("amethyst", Essence.CRYSTAL, 5, Essence.SPARK, 2); word("lapis", Essence.MAGIC, 3, Essence.CRYSTAL, 1);
        word("quartz", Essence.CRYSTAL, 3, Essence.MAGMA, 1); word("flint", Essence.EARTH, 2, Essence.FIRE, 1);
        word("bedrock", Essence.EARTH, 8, Essence.SHADOW, 4); word("dripstone", Essence.EARTH, 3, Essence.WATER, 1);
        word("ancient", Essence.MAGMA, 3, Essence.ORE, 3); word("debris", Essence.MAGMA, 2, Essence.ORE, 2);
        word("netherrack", Essence.MAGMA, 3, Essence.EARTH, 1); word("nether", Essence.MAGMA, 2);
        word("basalt", Essence.MAGMA, 2, Essence.ASH, 1); word("blackstone", Essence.EARTH, 2, Essence.SHADOW, 1);
        word("magma", Essence.MAGMA, 4, Essence.FIRE, 2); word("lava", Essence.MAGMA, 6, Essence.FIRE, 4);
        word("soul", Essence.SHADOW, 3, Essence.DECAY, 1); word("crimson", Essence.MAGMA, 2, Essence.PLANT, 2);
        word("warped", Essence.MAGMA, 2, Essence.PLANT, 2); word("sherd", Essence.EARTH, 3, Essence.MAGIC, 1);
        word("clay", Essence.EARTH, 3, Essence.WATER, 2); word("mud", Essence.EARTH, 3, Essence.WATER, 2);
        word("moss", Essence.PLANT, 3, Essence.SAP, 1); word("suspicious", Essence.EARTH, 2, Essence.MAGIC, 1);
        // These three tokens each carry only EARTH at weight 1. This is the smallest value used in
        // the table, so they add little to any sum.
        word("cobbled", Essence.EARTH, 1); word("polished", Essence.EARTH, 1); word("chiseled", Essence.EARTH, 1);
        word("infested", Essence.DECAY, 3, Essence.BEAST, 1); word("end", Essence.RIFT, 2, Essence.AIR, 1);

        // Keys are whole strings, so "ice" and "wet" are stored apart from any longer token that
        // contains them. A lookup by key matches only the exact word.
        word("water", Essence.WATER, 5); word("wet", Essence.WATER, 3); word("ice", Essence.COLD, 4, Essence.WATER, 2);
        word("blue", Essence.WATER, 1); word("snow", Essence.WATER, 2, Essence.COLD, 2);
        word("prismarine", Essence.WATER, 4, Essence.CRYSTAL, 2); word("sea", Essence.WATER, 3);
        word("coral", Essence.WATER, 3, Essence.LIFE, 2); word("kelp", Essence.WATER, 3, Essence.PLANT, 1);
        // "dried" is the only entry in this group that gives STEAM. STEAM also appears later in
        // "potion", "cauldron" and "brewing".
        word("dried", Essence.STEAM, 1); word("cod", Essence.BEAST, 3, Essence.WATER, 2);
        word("salmon", Essence.BEAST, 3, Essence.WATER, 2); word("fish", Essence.WATER, 2, Essence.BEAST, 2);
        word("tropical", Essence.WATER, 2, Essence.BEAST, 2); word("pufferfish", Essence.DECAY, 3, Essence.WATER, 2);
        word("sponge", Essence.WATER, 3); word("squid", Essence.WATER, 2, Essence.SHADOW, 2);
        word("ink", Essence.SHADOW, 3, Essence.WATER, 1); word("turtle", Essence.WATER, 3, Essence.BEAST, 2);
        word("scute", Essence.BEAST, 2, Essence.METAL, 2); word("nautilus", Essence.WATER, 3, Essence.DECAY, 2);
        // "heart" weighs WATER 6 and MAGIC 3, which is higher than most words in this group.
        word("shell", Essence.DECAY, 2, Essence.WATER, 1); word("heart", Essence.WATER, 6, Essence.MAGIC, 3);
        word("trident", Essence.WATER, 4, Essence.METAL, 4); word("conduit", Essence.MAGIC, 4, Essence.WATER, 4);
        word("axolotl", Essence.LIFE, 3, Essence.SAP, 2); word("frog", Essence.SAP, 2, Essence.WATER, 1);
        word("tadpole", Essence.LIFE, 2, Essence.SAP, 2); word("lily", Essence.WATER, 2, Essence.PLANT, 2);
        word("dripleaf", Essence.WATER, 2, Essence.PLANT, 2); word("bucket", Essence.METAL, 3);
        word("cauldron", Essence.METAL, 3, Essence.STEAM, 2); word("bubble", Essence.WATER, 1, Essence.BEAST, 1);
        word("fishing", Essence.WATER, 1, Essence.METAL, 1);

        word("feather", Essence.AIR, 3); word("phantom", Essence.AIR, 3, Essence.RIFT, 2);
        word("membrane", Essence.AIR, 2, Essence.BEAST, 1); word("string", Essence.BEAST, 2);
        word("cobweb", Essence.BEAST, 2, Essence.SHADOW, 2); word("wool", Essence.BEAST, 4);
        word("carpet", Essence.BEAST, 2); word("bed", Essence.BEAST, 2, Essence.RIFT, 2);
        word("wind", Essence.AIR, 6); word("breeze", Essence.AIR, 6, Essence.SPARK, 1);
        word("bamboo", Essence.PLANT, 4, Essence.AIR, 1); word("glass", Essence.CRYSTAL, 3);
        // "pane" and "tinted" are single-pair entries of low weight, unlike the heavier "glass"
        // beside them.
        word("pane", Essence.CRYSTAL, 1); word("tinted", Essence.SHADOW, 2); word("bell", Essence.METAL, 3, Essence.AIR, 2);
        word("horn", Essence.BEAST, 3, Essence.AIR, 2); word("disc", Essence.AIR, 3, Essence.MAGIC, 1);
        word("jukebox", Essence.AIR, 3, Essence.CIRCUIT, 1); word("note", Essence.AIR, 3, Essence.PLANT, 1);
        word("firework", Essence.FIRE, 3, Essence.AIR, 2); word("elytra", Essence.AIR, 8, Essence.RIFT, 2);
        word("spyglass", Essence.AIR, 2, Essence.CRYSTAL, 2); word("spore", Essence.PLANT, 2, Essence.WATER, 1);
        word("breath", Essence.BEAST, 4, Essence.MAGIC, 1); word("sculk", Essence.SHADOW, 4, Essence.MAGIC, 1);
        // "echo" is a single-pair entry with SHADOW 6, the largest SHADOW weight in a one-pair
        // word.
        word("echo", Essence.SHADOW, 6); word("shrieker", Essence.SHADOW, 3); word("sensor", Essence.SHADOW, 2, Essence.MAGIC, 1);

        word("torch", Essence.LIGHT, 2, Essence.FIRE, 1); word("lantern", Essence.LIGHT, 3, Essence.FIRE, 1);
        // "beacon" has two large weights, MAGIC 7 and LIGHT 6. These sit near the top of the 1 to
        // 9 range.
        word("beacon", Essence.MAGIC, 7, Essence.LIGHT, 6); word("gold", Essence.METAL, 3, Essence.LIGHT, 2);
        // "gold" and "golden" are separate keys with identical pairs, because a key must match the
        // whole word.
        word("golden", Essence.METAL, 3, Essence.LIGHT, 2); word("candle", Essence.LIGHT, 2, Essence.FIRE, 1);
        word("shroomlight", Essence.LIGHT, 3, Essence.MAGMA, 1); word("froglight", Essence.LIGHT, 3, Essence.SAP, 1);
        word("sunflower", Essence.LIGHT, 3, Essence.PLANT, 2); word("daylight", Essence.LIGHT, 3, Essence.CIRCUIT, 2);
        word("light", Essence.LIGHT, 2); word("glow", Essence.LIGHT, 3, Essence.MAGIC, 1); word("glowstone", Essence.LIGHT, 5);
        word("lichen", Essence.PLANT, 1, Essence.LIGHT, 1); word("white", Essence.LIGHT, 1);
        word("bulb", Essence.LIGHT, 2, Essence.CIRCUIT, 1); word("jack", Essence.LIGHT, 2, Essence.SHADOW, 1);

        word("spider", Essence.BEAST, 2, Essence.DECAY, 2); word("rotten", Essence.DECAY, 5, Essence.BEAST, 2);
        // "bone" carries only DECAY 4. "meal" mixes DECAY 2 with LIFE 1.
        word("flesh", Essence.BEAST, 5); word("bone", Essence.DECAY, 4); word("meal", Essence.DECAY, 2, Essence.LIFE, 1);
        word("skull", Essence.DECAY, 4, Essence.SHADOW, 2); word("head", Essence.BEAST, 2, Essence.DECAY, 1);
        word("wither", Essence.DECAY, 6, Essence.SHADOW, 3); word("zombie", Essence.DECAY, 4, Essence.BEAST, 1);

        word("ender", Essence.RIFT, 4); word("pearl", Essence.RIFT, 3, Essence.AIR, 1);
        word("eye", Essence.MAGIC, 2); word("chorus", Essence.RIFT, 4, Essence.PLANT, 2);
        word("purpur", Essence.EARTH, 2, Essence.RIFT, 2); word("shulker", Essence.RIFT, 3, Essence.METAL, 2);
        // "dragon" and "crystal" both carry MAGIC 3 as their second pair, after RIFT 4 and CRYSTAL
        // 4.
        word("dragon", Essence.RIFT, 4, Essence.MAGIC, 3); word("crystal", Essence.CRYSTAL, 4, Essence.MAGIC, 3);

        word("gunpowder", Essence.FIRE, 3, Essence.ASH, 2); word("tnt", Essence.FIRE, 5, Essence.ASH, 2);
        word("creeper", Essence.FIRE, 3, Essence.BEAST, 1); word("charge", Essence.FIRE, 3, Essence.SPARK, 1);
        word("black", Essence.SHADOW, 1); word("dark", Essence.SHADOW, 1);
        word("fermented", Essence.DECAY, 2, Essence.MAGIC, 1); word("poisonous", Essence.DECAY, 4);
        word("ominous", Essence.DECAY, 3, Essence.RIFT, 2); word("ghast", Essence.SHADOW, 2, Essence.MAGMA, 2);
        word("tear", Essence.WATER, 2, Essence.MAGIC, 2); word("blaze", Essence.FIRE, 6, Essence.MAGMA, 2);
        // "coal" and "charcoal" are distinct keys with different pairs: FIRE 4 alone for "coal",
        // and FIRE 3 plus ASH 1 for "charcoal".
        word("fire", Essence.FIRE, 3); word("charcoal", Essence.FIRE, 3, Essence.ASH, 1); word("coal", Essence.FIRE, 4);

        word("log", Essence.PLANT, 4, Essence.SAP, 1); word("wood", Essence.PLANT, 4); word("stem", Essence.PLANT, 3, Essence.MAGMA, 1);
        word("hyphae", Essence.PLANT, 3, Essence.MAGMA, 1); word("planks", Essence.PLANT, 2); word("stripped", Essence.PLANT, 1);
        word("stick", Essence.PLANT, 1); word("bowl", Essence.PLANT, 1); word("sapling", Essence.PLANT, 3, Essence.LIFE, 2);
        word("propagule", Essence.PLANT, 3, Essence.WATER, 1); word("leaves", Essence.PLANT, 3, Essence.AIR, 1);
        word("flower", Essence.PLANT, 3); word("tulip", Essence.PLANT, 3); word("orchid", Essence.PLANT, 3);
        word("allium", Essence.PLANT, 3); word("dandelion", Essence.PLANT, 3, Essence.LIGHT, 1);
        word("cornflower", Essence.PLANT, 3); word("daisy", Essence.PLANT, 3, Essence.LIGHT, 1);
        word("bluet", Essence.PLANT, 3, Essence.WATER, 1); word("lilac", Essence.PLANT, 3);
        word("peony", Essence.PLANT, 3); word("poppy", Essence.PLANT, 3, Essence.LIFE, 1);
        word("rose", Essence.PLANT, 3, Essence.LIFE, 1); word("torchflower", Essence.PLANT, 3, Essence.LIGHT, 2);
        word("pitcher", Essence.PLANT, 3, Essence.LIFE, 1); word("pod", Essence.PLANT, 3, Essence.LIFE, 1);

        word("seeds", Essence.LIFE, 3); word("beans", Essence.LIFE, 2); word("wheat", Essence.PLANT, 3, Essence.LIFE, 1);
        word("carrot", Essence.LIFE, 3, Essence.PLANT, 2); word("potato", Essence.LIFE, 3, Essence.PLANT, 1);
        word("beetroot", Essence.LIFE, 2, Essence.PLANT, 2); word("melon", Essence.SAP, 3, Essence.LIFE, 2);
        word("glistering", Essence.LIFE, 3, Essence.MAGIC, 1); word("pumpkin", Essence.LIFE, 2, Essence.PLANT, 2);
        // "carved" is a single low LIGHT weight, kept separate from the "pumpkin" entry above it.
        word("carved", Essence.LIGHT, 1);
        word("apple", Essence.LIFE, 3, Essence.SAP, 2); word("berries", Essence.LIFE, 2, Essence.SAP, 2);
        word("beef", Essence.BEAST, 4, Essence.LIFE, 2); word("porkchop", Essence.BEAST, 4, Essence.LIFE, 2);
        word("mutton", Essence.BEAST, 4, Essence.LIFE, 2); word("chicken", Essence.BEAST, 3, Essence.LIFE, 2);
        word("rabbit", Essence.BEAST, 3, Essence.LIFE, 2); word("foot", Essence.AIR, 2, Essence.MAGIC, 1);
        word("egg", Essence.LIFE, 3, Essence.BEAST, 1); word("spawn", Essence.LIFE, 4, Essence.MAGIC, 2);

        word("leather", Essence.BEAST, 4); word("hide", Essence.BEAST, 4); word("honey", Essence.SAP, 5);
        word("honeycomb", Essence.SAP, 3); word("slime", Essence.SAP, 5, Essence.LIFE, 1);
        word("cream", Essence.SAP, 2, Essence.MAGMA, 1); word("mushroom", Essence.PLANT, 3, Essence.DECAY, 2);
        // "vine" and "vines" are both listed with PLANT 3, since singular and plural are different
        // keys.
        word("fungus", Essence.PLANT, 2, Essence.DECAY, 2); word("vine", Essence.PLANT, 3); word("vines", Essence.PLANT, 3);
        word("azalea", Essence.PLANT, 4); word("cactus", Essence.PLANT, 3, Essence.LIGHT, 1);
        word("cane", Essence.PLANT, 2, Essence.SAP, 2); word("sugar", Essence.SAP, 3);
        word("totem", Essence.MAGIC, 6, Essence.LIFE, 5); word("cocoa", Essence.LIFE, 2, Essence.SAP, 2);
        word("milk", Essence.LIFE, 2, Essence.WATER, 2); word("potion", Essence.STEAM, 2, Essence.MAGIC, 2);

        word("dye", Essence.PLANT, 2); word("paper", Essence.PLANT, 2, Essence.MAGIC, 1);
        word("book", Essence.MAGIC, 3); word("enchanted", Essence.MAGIC, 5, Essence.LIGHT, 1);
        word("writable", Essence.MAGIC, 3); word("written", Essence.MAGIC, 3); word("map", Essence.MAGIC, 2, Essence.AIR, 1);
        word("wart", Essence.MAGMA, 2, Essence.PLANT, 2); word("sniffer", Essence.BEAST, 3, Essence.PLANT, 1);
        word("armadillo", Essence.BEAST, 3, Essence.EARTH, 1);

        word("hay", Essence.PLANT, 4, Essence.LIFE, 1); word("cake", Essence.SAP, 5, Essence.LIFE, 3);
        word("cookie", Essence.SAP, 3, Essence.LIFE, 1); word("pie", Essence.LIFE, 3, Essence.SAP, 2);
        word("stew", Essence.LIFE, 4, Essence.WATER, 1); word("soup", Essence.LIFE, 4, Essence.WATER, 1);
        word("bread", Essence.LIFE, 4, Essence.PLANT, 1); word("cooked", Essence.FIRE, 1, Essence.LIFE, 1);

        // "ingot" and "nugget" add METAL 1 each. "iron" alone carries METAL 4.
        word("iron", Essence.METAL, 4); word("ingot", Essence.METAL, 1); word("nugget", Essence.METAL, 1);
        word("copper", Essence.METAL, 3, Essence.SPARK, 1); word("oxidized", Essence.ORE, 4);
        word("weathered", Essence.ORE, 3); word("exposed", Essence.ORE, 2); word("waxed", Essence.METAL, 1, Essence.SAP, 1);
        // "netherite" at METAL 9 ties "diamond" at CRYSTAL 9 for the largest single weight in the
        // table.
        word("netherite", Essence.METAL, 9, Essence.MAGMA, 4); word("chain", Essence.METAL, 3); word("bars", Essence.METAL, 3);
        // "chipped" and "damaged" give METAL 1, the same minimum weight as the other one-word
        // modifiers.
        word("anvil", Essence.METAL, 8); word("chipped", Essence.METAL, 1); word("damaged", Essence.METAL, 1);
        word("rail", Essence.METAL, 2, Essence.AIR, 1); word("powered", Essence.SPARK, 2); word("minecart", Essence.AIR, 3, Essence.METAL, 3);
        word("boat", Essence.PLANT, 2, Essence.WATER, 1); word("raft", Essence.PLANT, 2, Essence.WATER, 1);
        word("saddle", Essence.BEAST, 3, Essence.AIR, 2); word("lead", Essence.BEAST, 2); word("key", Essence.METAL, 2, Essence.MAGIC, 1);
        word("trial", Essence.MAGIC, 2, Essence.RIFT, 1); word("vault", Essence.METAL, 3, Essence.MAGIC, 2);
        word("spawner", Essence.SHADOW, 3, Essence.MAGIC, 2); word("heavy", Essence.METAL, 5, Essence.EARTH, 2);
        word("mace", Essence.METAL, 4, Essence.AIR, 2); word("template", Essence.METAL, 3, Essence.MAGIC, 2);

        // "pickaxe" is one of the entries whose two pairs are equal, ORE 1 and METAL 1.
        word("sword", Essence.METAL, 2); word("axe", Essence.METAL, 1); word("pickaxe", Essence.ORE, 1, Essence.METAL, 1);
        word("shovel", Essence.EARTH, 1); word("hoe", Essence.PLANT, 1); word("shears", Essence.METAL, 1);
        word("brush", Essence.METAL, 2, Essence.MAGIC, 1); word("bow", Essence.AIR, 2); word("crossbow", Essence.CIRCUIT, 2);
        word("arrow", Essence.AIR, 2); word("shield", Essence.METAL, 2); word("helmet", Essence.METAL, 1);
        word("chestplate", Essence.METAL, 2); word("leggings", Essence.METAL, 1); word("boots", Essence.AIR, 1);
        word("armor", Essence.METAL, 2); word("lodestone", Essence.ORE, 3, Essence.MAGIC, 2);
        word("compass", Essence.MAGIC, 2, Essence.METAL, 1); word("recovery", Essence.SHADOW, 2, Essence.MAGIC, 2);
        word("clock", Essence.METAL, 3, Essence.MAGIC, 2);

        word("redstone", Essence.SPARK, 3, Essence.CIRCUIT, 1); word("repeater", Essence.CIRCUIT, 3);
        word("comparator", Essence.CIRCUIT, 3, Essence.MAGIC, 1); word("piston", Essence.CIRCUIT, 4, Essence.AIR, 2);
        word("sticky", Essence.SAP, 2); word("observer", Essence.CIRCUIT, 4, Essence.MAGIC, 1);
        word("dispenser", Essence.CIRCUIT, 3, Essence.AIR, 1); word("dropper", Essence.CIRCUIT, 3, Essence.AIR, 1);
        // "lightning" gives SPARK 6, the highest SPARK weight in the table.
        word("hopper", Essence.CIRCUIT, 3, Essence.METAL, 2); word("lightning", Essence.SPARK, 6, Essence.METAL, 2);
        word("target", Essence.CIRCUIT, 2); word("button", Essence.CIRCUIT, 2, Essence.AIR, 1);
        word("lever", Essence.CIRCUIT, 2, Essence.AIR, 1); word("plate", Essence.CIRCUIT, 2); word("tripwire", Essence.PLANT, 1, Essence.CIRCUIT, 1);
        word("crafter", Essence.CIRCUIT, 3, Essence.METAL, 2);

        word("crafting", Essence.METAL, 1); word("furnace", Essence.FIRE, 3, Essence.EARTH, 1);
        word("blast", Essence.FIRE, 2, Essence.METAL, 2); word("smoker", Essence.ASH, 2, Essence.FIRE, 1);
        word("campfire", Essence.FIRE, 3, Essence.ASH, 2); word("brewing", Essence.STEAM, 3, Essence.MAGIC, 1);
        word("enchanting", Essence.MAGIC, 6); word("bookshelf", Essence.MAGIC, 5, Essence.PLANT, 2);
        word("lectern", Essence.MAGIC, 3, Essence.PLANT, 2); word("loom", Essence.BEAST, 2);
        word("cartography", Essence.MAGIC, 3, Essence.AIR, 1); word("fletching", Essence.AIR, 2);
        word("smithing", Essence.METAL, 4); word("grindstone", Essence.EARTH, 2, Essence.METAL, 2);
        word("stonecutter", Essence.METAL, 3, Essence.EARTH, 2);

        // "star" reaches MAGIC 8, while "experience" is a single MAGIC 4 pair.
        word("chest", Essence.PLANT, 3); word("barrel", Essence.PLANT, 3); word("experience", Essence.MAGIC, 4);
        word("star", Essence.MAGIC, 8, Essence.RIFT, 2); word("rod", Essence.SPARK, 1);
        word("pottery", Essence.EARTH, 2, Essence.METAL, 1); word("pot", Essence.EARTH, 2, Essence.PLANT, 1);
        word("painting", Essence.PLANT, 2, Essence.LIGHT, 1); word("frame", Essence.PLANT, 1);
        word("banner", Essence.BEAST, 3, Essence.PLANT, 2); word("stand", Essence.METAL, 1);
        word("name", Essence.MAGIC, 2); word("door", Essence.PLANT, 1); word("fence", Essence.PLANT, 1);
        word("gate", Essence.AIR, 1); word("ladder", Essence.AIR, 1, Essence.PLANT, 1);
        // The last entries end the block. After this point WORDS holds every token listed above,
        // in this order.
        word("scaffolding", Essence.METAL, 2, Essence.AIR, 1); word("sign", Essence.MAGIC, 1);
    }

    // keyedWeights alternates an Essence and its integer weight.
    private static void word(String token, Object... keyedWeights) {
        // The varargs array itself becomes the map value. The method does not inspect the
        // arguments, so the essence-then-weight order is kept only by how each call in the static
        // block lists its pairs. Reusing a token replaces the earlier value.
        WORDS.put(token, keyedWeights);
    }

    /**
     * Reports whether any entry lists the given essence, looking at every value in WORDS in
     * insertion order. For example, mentions(Essence.CIRCUIT) first finds it in "jukebox" at index
     * 2. mentions(Essence.STEAM) finds it in "dried" at index 0.
     */
    static boolean mentions(Essence essence) {
        for (Object[] keyedWeights : WORDS.values()) {
            // Stepping by 2 from index 0 reads only the essence slots, so the Integer weights at
            // odd indices are never compared.
            for (int i = 0; i < keyedWeights.length; i += 2) {
                // The test is a reference comparison. It matches only when the argument is the
                // same object as a stored constant, and a null argument matches nothing here.
                if (keyedWeights[i] == essence) {
                    // The method returns on the first hit, so its cost depends on how early the
                    // essence first appears in insertion order.
                    return true;
                }
            }
        }
        // This is reached only after every entry has been scanned without a match. That happens
        // for an essence that no token lists.
        return false;
    }
}
