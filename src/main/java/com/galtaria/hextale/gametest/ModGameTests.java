/*
 * Checks that the mod and its data load on a game-test server. One test passes as soon as it runs.
 * Another looks up each named crafting recipe and its unlocking advancement under recipes/misc/.
 * The same test then checks the hex crafting and alloy recipe maps, the research advancements and
 * the research table's block loot table. A third checks the 72 complex runes for distinct
 * elements, unique keys, lookup by key, reversal and a glyph.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.RuneGlyphs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ModGameTests {
    /**
     * Names resolved through Hextale.id. Each needs both a recipe and an advancement at
     * recipes/misc/<name>, e.g. recipes/misc/brass_nugget.
     */
    private static final List<String> RECIPES = List.of(
            "brass_ingot_from_nuggets", "brass_nugget", "researchers_diary");

    private static final List<String> HEX_CRAFTING = List.of(
            "research_table", "alembic", "hextech_altar", "hex_lapidary");

    private static final List<String> ALLOYS = List.of("brass_ingot", "hexsteel_ingot");

    /**
     * Looked up under research/, e.g. research/first_rune.
     */
    private static final List<String> ADVANCEMENTS = List.of(
            "root", "born_of_storm", "researchers_table", "first_rune");

    private ModGameTests() {
    }

    @HexTest
    public static void modLoads(GameTestHelper helper) {
        // Reaching this line at all shows the server started with the mod loaded.
        helper.succeed();
    }

    /** The mod's recipes, advancements and loot tables are loaded. */
    @HexTest
    public static void dataFilesLoad(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();

        for (String recipe : RECIPES) {
            helper.assertTrue(server.getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE, Hextale.id(recipe))).isPresent(),
                    "recipe " + recipe + " is loaded");
            helper.assertTrue(server.getAdvancements().get(
                            Hextale.id("recipes/misc/" + recipe)) != null,
                    "the advancement unlocking " + recipe + " is loaded");
        }

        for (String recipe : HEX_CRAFTING) {
            helper.assertTrue(HexCraftingRecipe.ALL.get(false).containsKey(Hextale.id(recipe)),
                    "hex crafting " + recipe + " is loaded");
        }

        for (String recipe : ALLOYS) {
            helper.assertTrue(AlloyRecipe.ALL.get(false)
                    .containsKey(Hextale.id(recipe)), "alloy " + recipe + " is loaded");
        }

        for (String advancement : ADVANCEMENTS) {
            helper.assertTrue(server.getAdvancements().get(
                            Hextale.id("research/" + advancement)) != null,
                    "advancement " + advancement + " is loaded");
        }

        LootTable table = server.reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, Hextale.id("blocks/research_table")));
        // getLootTable returns LootTable.EMPTY for a key with no table, so this identity check
        // detects a missing file.
        helper.assertTrue(table != LootTable.EMPTY, "the research table drops itself");
        helper.succeed();
    }

    /** Every hieroglyph must stand for one thing. */
    @HexTest
    public static void seventyTwoDistinctRunes(GameTestHelper helper) {
        // All further checks iterate this same collection, so a wrong count fails before them.
        helper.assertTrue(ComplexRunes.all().size() == 72, "72 complex runes");

        Set<String> keys = new HashSet<>();
        for (ComplexRune rune : ComplexRunes.all()) {
            helper.assertTrue(rune.action() != rune.target(), rune.key() + " uses two different elements");
            // HashSet.add returns false when the key is already present, catching duplicates.
            helper.assertTrue(keys.add(rune.key()), rune.key() + " is unique");
            helper.assertTrue(ComplexRunes.byKey(rune.key()) == rune, rune.key() + " is found by key");
            // Reversal must pair each rune with a different one and undo itself when applied
            // twice.
            helper.assertTrue(rune.reversed() != rune && rune.reversed().reversed() == rune,
                    rune.key() + " reversed is another rune");
            helper.assertFalse(RuneGlyphs.glyph(rune).isEmpty(), rune.key() + " has a hieroglyph");
        }
        helper.succeed();
    }
}
