package com.galtaria.hextale.gametest;

import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.quest.QuestDisplay;
import com.galtaria.hextale.quest.Quests;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * Game tests for the guide and its quests.
 *
 * <p>A quest completes from what the player does - done here by research and by items in the
 * inventory, checked through {@link Quests}.
 */
public final class QuestGameTests {
    /**
     * Holds only static tests and helpers.
     */
    private QuestGameTests() {
    }

    /**
     * Every step that shows a recipe shows the real one.
     *
     * <p>For every recipe step its recipe is fetched from the recipe manager by id, and the shown
     * result and ingredients must match it.
     */
    @HexTest
    public static void questRecipesMatchTheRecipes(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        var context = ContextMap.builder().set(SlotDisplayContext.REGISTRIES, server.registryAccess())
                .buildAndValidate(SlotDisplayContext.CONTEXT);
        for (Quest quest : Guide.server().all()) {
            QuestDisplay display = quest.display();
            if (display == null || !display.isRecipe()) {
                continue;
            }
            var id = Identifier.parse(display.result());
            RecipeHolder<?> holder = server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, id))
                    .orElse(null);
            // A failed assert ends the test, so holder is not null from here on.
            helper.assertTrue(holder != null, quest.id() + ": recipe " + id + " exists");

            var recipe = holder.value();
            // Resolving the shown stack needs the registries set in context above. Only the
            // recipe's first display is compared.
            var result = recipe.display().getFirst().result().resolveForFirstStack(context);
            // The recipe id must also be the id of its result item. A recipe whose id differs from
            // its output fails here.
            helper.assertTrue(result.getItem() == BuiltInRegistries.ITEM.getValue(id)
                            && result.getCount() == display.count(),
                    quest.id() + ": the result is " + display.count() + " x " + id);

            // The shown ingredients, in order, must be accepted by the recipe's own.
            List<Ingredient> real = recipe.placementInfo().ingredients().stream()
                    .filter(ingredient -> !ingredient.isEmpty()).toList();
            List<String> shown = display.ingredients().stream().filter(ingredient -> !ingredient.isEmpty())
                    .toList();
            helper.assertTrue(real.size() == shown.size(),
                    quest.id() + ": " + shown.size() + " ingredients shown, recipe has " + real.size());
            for (int i = 0; i < real.size(); i++) {
                // A tag is tested through its first item. An empty tag gives an empty stack, which
                // a real ingredient should not accept.
                helper.assertTrue(real.get(i).test(sample(shown.get(i))),
                        quest.id() + ": ingredient " + i + " is " + shown.get(i));
            }
        }
        // Reached only when every recipe step passed all its checks.
        helper.succeed();
    }

    /** A stack of the named item, or of the tag's first item for a "#" id; empty for an empty tag. */
    private static ItemStack sample(String id) {
        if (id.startsWith("#")) {
            var tag = BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(
                    Registries.ITEM, Identifier.parse(id.substring(1))));
            var first = tag.iterator();
            // The first element in the tag's iteration order is used, so the result depends on
            // that order.
            return first.hasNext() ? new ItemStack(first.next()) : ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }

    /** The guide is read from its data files. */
    @HexTest
    public static void guideLoadsFromData(GameTestHelper helper) {
        Guide guide = Guide.server();
        // A guide with 100 or fewer steps means the data files were not read.
        helper.assertTrue(guide.all().size() > 100, "the guide's data files were read");

        // Every step in the data became a quest.
        helper.assertTrue(guide.all().size() == guide.definitions().size(),
                "every step in the data is in the guide");

        helper.succeed();
    }

    /**
     * The guide as a whole: spots, order, stages, spacing, and a step for every topic.
     */
    @HexTest
    public static void guideIsLaidOut(GameTestHelper helper) {
        // No two steps share a spot.
        Set<Long> spots = new HashSet<>();
        for (Quest quest : Guide.server().all()) {
            // x goes into the high 32 bits and y into the low 32. The mask stops a negative y from
            // sign-extending over x: with x = 1 and y = -1 the key is 0x00000001FFFFFFFF, but
            // without the mask it would be -1 for every x, and steps with y = -1 would collide.
            helper.assertTrue(spots.add(((long) quest.x() << 32) | (quest.y() & 0xFFFFFFFFL)),
                    quest.id() + " has its own spot");
            for (Quest parent : quest.parents()) {
                // A later step never leads to an earlier one.
                helper.assertTrue(parent.index() < quest.index(),
                        quest.id() + " follows " + parent.id());
                // A step never follows one from a later stage.
                helper.assertTrue(parent.stage().ordinal() <= quest.stage().ordinal(),
                        quest.id() + " (" + quest.stage() + ") never needs a later stage's "
                                + parent.id());
            }
            // Only the two ways into the guide have no steps to follow.
            helper.assertTrue((quest.parents().isEmpty())
                            == (quest == step("sphalerite") || quest == step("researchers_diary")),
                    quest.id() + ": only sphalerite and the diary start the guide");
            // Steps keep at least 34 units apart.
            for (Quest other : Guide.server().all()) {
                if (other.index() > quest.index()) {
                    // Only pairs where other comes later are measured, so each pair is checked
                    // once. A step is never compared with itself, which would give 0.
                    double distance = Math.hypot(other.x() - quest.x(), other.y() - quest.y());
                    helper.assertTrue(distance >= 34,
                            quest.id() + " and " + other.id() + " do not crowd each other");
                }
            }
            // And the step is findable by its id.
            helper.assertTrue(Guide.server().byId(quest.id()) == quest, quest.id() + " is found by id");
        }
        // Every topic has a step.
        for (ResearchTopic topic : ResearchTopics.all()) {
            // A topic without a step could never be opened along the guide.
            helper.assertTrue(Guide.server().forTopic(topic) != null, topic.id() + " has its step");
        }
        helper.succeed();
    }

    /**
     * Links never cross each other and never run over a step.
     *
     * <p>Each link is sampled as a curve of 17 points and checked segment by segment.
     */
    @HexTest
    public static void guideLinksNeverCross(GameTestHelper helper) {
        // Only the link to parent() is sampled. Steps with no parent() draw no link here.
        List<Quest> linked = Guide.server().all().stream().filter(quest -> quest.parent() != null).toList();
        Map<Quest, double[][]> curves = new HashMap<>();
        for (Quest quest : linked) {
            // 17 points at t = 0, 1/16, ..., 1 give 16 segments, with both ends included.
            double[][] curve = new double[17][];
            for (int i = 0; i <= 16; i++) {
                curve[i] = Guide.linkPoint(quest.parent(), quest, quest.bow(), i / 16.0);
            }
            curves.put(quest, curve);
        }

        for (Quest a : linked) {
            for (Quest b : linked) {
                // Each unordered pair is checked once, and a link is never compared with itself.
                if (a.index() >= b.index()) {
                    continue;
                }
                // Links that share a parent, or where one hangs off the other, meet by
                // construction.
                if (a.parent() == b.parent()
                        || a.parent() == b || b.parent() == a) {
                    continue;
                }
                helper.assertFalse(cross(curves.get(a), curves.get(b)),
                        "the links to " + a.id() + " and " + b.id() + " cross");
            }
            for (Quest step : Guide.server().all()) {
                // A link's own end steps lie on its curve at distance 0, so they are left out.
                if (step == a || step == a.parent()) {
                    continue;
                }
                // This is the distance from the step's position to the nearest part of the sampled
                // curve. It must leave at least 14 units of clearance.
                double away = Guide.distanceToCurve(step.x(), step.y(), curves.get(a));
                helper.assertTrue(away >= 14,
                        "the link to " + a.id() + " runs over " + step.id());
            }
        }
        helper.succeed();
    }

    /**
     * True if any segment of a meets any segment of b. With 17-point curves this is 16 x 16 = 256
     * checks per pair.
     */
    private static boolean cross(double[][] a, double[][] b) {
        for (int i = 0; i + 1 < a.length; i++) {
            for (int j = 0; j + 1 < b.length; j++) {
                if (Guide.segmentsCross(a[i], a[i + 1], b[j], b[j + 1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Items a step yields besides its icon and the results its displays show.
     */
    private static final Map<String, List<String>> ALSO = Map.of(
            "brass", List.of("hextale:brass_nugget", "hextale:brass_block", "hextale:brass_grate"),
            "sphalerite", List.of("hextale:raw_zinc", "hextale:raw_zinc_block",
                    "hextale:deepslate_sphalerite_ore"),
            "zinc", List.of("hextale:zinc_nugget", "hextale:zinc_block"),
            "hexsteel", List.of("hextale:hexsteel_block"),
            "fire_bricks", List.of("hextale:fire_brick", "hextale:fire_bricks", "hextale:fire_brick_stairs",
                    "hextale:fire_brick_slab", "hextale:fire_brick_wall"),
            "magic_stone", List.of("hextale:polished_magic_stone", "hextale:magic_bricks",
                    "hextale:magic_brick_slab", "hextale:magic_brick_stairs", "hextale:magic_brick_wall",
                    "hextale:chiseled_magic_bricks", "hextale:magic_stone_pillar"));

    /** The items a step makes available to the steps after it. */
    private static Set<Identifier> yields(Quest quest) {
        Set<Identifier> out = new HashSet<>();
        // A step yields its icon.
        out.add(BuiltInRegistries.ITEM.getKey(quest.icon().getItem()));
        // Each display may chain to another through then(). All of them are read, not just the
        // first.
        for (QuestDisplay display = quest.display(); display != null; display = display.then()) {
            // A result without a colon is not treated as an id. Identifier.parse would otherwise
            // put it in the default namespace and yield an unrelated item.
            Identifier id = display.result().contains(":") ? Identifier.parse(display.result()) : null;
            switch (display.kind()) {
                // These name a mod recipe; its result is yielded. Unknown ids are skipped.
                case INFUSION -> {
                    var recipe = InfusionRecipes.get(false).get(id);
                    if (recipe != null) {
                        out.add(BuiltInRegistries.ITEM.getKey(recipe.result().item().value()));
                    }
                }
                case HEX_CRAFTING -> {
                    var recipe = HexCraftingRecipe.ALL.get(false).get(id);
                    if (recipe != null) {
                        out.add(BuiltInRegistries.ITEM.getKey(recipe.result().item().value()));
                    }
                }
                case ALLOY -> {
                    var recipe = AlloyRecipe.ALL.get(false).get(id);
                    if (recipe != null) {
                        out.add(BuiltInRegistries.ITEM.getKey(recipe.result().item().value()));
                    }
                }
                default -> {
                    // Otherwise the shown result id itself.
                    if (id != null) {
                        out.add(id);
                    }
                }
            }
        }
        // ALSO adds items that come from the step but appear in none of its displays. Steps not
        // listed add nothing.
        ALSO.getOrDefault(quest.id(), List.of()).forEach(id -> out.add(Identifier.parse(id)));
        return out;
    }

    /** Every step a quest follows, directly or through its parents. */
    private static Set<Quest> ancestors(Quest quest) {
        Set<Quest> out = new HashSet<>();
        List<Quest> todo = new ArrayList<>(quest.parents());
        while (!todo.isEmpty()) {
            // The loop walks parents depth first. out.add returns false for a step already seen,
            // so a shared ancestor is expanded once and the walk ends even if parents loop. The
            // quest itself is included only if it is its own ancestor.
            Quest next = todo.removeLast();
            if (out.add(next)) {
                todo.addAll(next.parents());
            }
        }
        return out;
    }

    /**
     * No step is asked for before its materials exist.
     *
     * <p>Every {@code hextale} item a step's recipes use must be yielded by a step before it,
     * and steps crafted at a station come after that station's step.
     */
    @HexTest
    public static void guideOrderIsLogical(GameTestHelper helper) {
        for (Quest quest : Guide.server().all()) {
            // Lab topics hang directly off the Lab Bench.
            if (quest.topic() != null && quest.topic().lab()) {
                helper.assertTrue(quest.parents().contains(step("lab_bench")),
                        quest.id() + " is worked out at the Lab Bench, so it hangs off it");
            } else if (quest.topic() != null) {
                // Other topics come somewhere after the ink.
                helper.assertTrue(ancestors(quest).contains(step("ink")),
                        quest.id() + " is researched, so it comes after the ink");
            }

            // Only ancestors count. What this step yields itself, or what a sibling yields, does
            // not make its own materials available.
            Set<Quest> before = ancestors(quest);

            Set<Identifier> available = new HashSet<>();
            before.forEach(step -> available.addAll(yields(step)));
            // The items the step's recipes use.
            List<Identifier> needed = new ArrayList<>();

            // The whole display chain is checked, not just the first recipe.
            for (QuestDisplay display = quest.display(); display != null; display = display.then()) {
                // Each recipe kind must have its station's step among the ancestors, and it adds
                // its ingredients to needed.
                switch (display.kind()) {
                    case INFUSION -> {
                        var recipe = InfusionRecipes.get(false).get(Identifier.parse(display.result()));
                        helper.assertTrue(recipe != null, quest.id() + ": ritual " + display.result() + " exists");
                        helper.assertTrue(before.contains(step("hextech_altar")),
                                quest.id() + " comes after the altar");
                        // A ritual with no pedestal ingredients does not need the Pedestal step.
                        helper.assertTrue(recipe.pedestals().isEmpty() || before.contains(step("pedestal")),
                                quest.id() + " comes after the Pedestal");
                        // A ritual with runes needs the Rune Stele and a found rune.
                        helper.assertTrue(recipe.runes().isEmpty() || before.contains(step("rune_stele")),
                                quest.id() + " comes after the Rune Stele");
                        helper.assertTrue(recipe.runes().isEmpty() || before.contains(step("rune_scroll")),
                                quest.id() + " comes after a found rune");
                        List<Ingredient> parts = new ArrayList<>(recipe.pedestals());
                        parts.add(recipe.center());
                        for (Ingredient part : parts) {
                            // Only each ingredient's first item is checked. An ingredient with no
                            // items adds nothing.
                            part.items().findFirst()
                                    .ifPresent(item -> needed.add(BuiltInRegistries.ITEM.getKey(item.value())));
                        }
                    }
                    // Crafted at a station, so they come after its step.
                    case HEX_CRAFTING -> {
                        var recipe = HexCraftingRecipe.ALL.get(false).get(Identifier.parse(display.result()));
                        helper.assertTrue(recipe != null,
                                quest.id() + ": workbench recipe " + display.result() + " exists");
                        helper.assertTrue(before.contains(step("hex_workbench")),
                                quest.id() + " comes after the Hex Workbench");
                        // An empty cell is a blank slot in the grid and needs nothing.
                        for (Optional<Ingredient> cell : recipe.grid()) {
                            cell.flatMap(ingredient -> ingredient.items().findFirst())
                                    .ifPresent(item -> needed.add(BuiltInRegistries.ITEM.getKey(item.value())));
                        }
                    }
                    case ALLOY -> {
                        var recipe = AlloyRecipe.ALL.get(false).get(Identifier.parse(display.result()));
                        helper.assertTrue(recipe != null, quest.id() + ": alloy " + display.result() + " exists");
                        helper.assertTrue(before.contains(step("hex_furnace")),
                                quest.id() + " comes after the Hex Furnace");
                        for (var input : recipe.inputs()) {
                            input.ingredient().items().findFirst()
                                    .ifPresent(item -> needed.add(BuiltInRegistries.ITEM.getKey(item.value())));
                        }
                    }
                    // Shaped, shapeless and scheme displays list their ingredients directly;
                    // tags are skipped.
                    case SHAPED, SHAPELESS, SCHEME -> display.ingredients().stream()
                            .filter(ingredient -> !ingredient.isEmpty() && !ingredient.startsWith("#"))
                            .map(Identifier::parse).forEach(needed::add);
                    default -> {
                    }
                }
            }

            for (Identifier id : needed) {
                // Items outside the hextale namespace are taken as obtainable without any step.
                if (!id.getNamespace().equals("hextale")) {
                    continue;
                }
                // The message names the first missing item, so the fix is either to reorder steps
                // or to add the item to ALSO.
                helper.assertTrue(available.contains(id), quest.id() + " needs " + id
                        + ", which no step before it yields");
            }
        }
        helper.succeed();
    }

    /**
     * Completing a step happens from what the player does: their inventory and what they have
     * studied, checked by {@link Quests}.
     */
    @HexTest
    public static void questsNoticeTheirGoals(GameTestHelper helper) {
        var player = helper.makeMockServerPlayerInLevel();
        RuneKnowledge knowledge = Research.of(player);

        // With empty hands no goal is met, so nothing may complete.
        Quests.check(player);
        helper.assertFalse(knowledge.questDone(step("research_table")),
                "nothing is done with empty hands");

        // A brass ingot alone does not complete brass while the steps before it are open.
        player.getInventory().add(new ItemStack(ModItems.BRASS_INGOT.get()));
        // The step's goal is met, but its ancestors are still open, so it must stay undone.
        Quests.check(player);
        helper.assertFalse(knowledge.questDone(step("brass")),
                "the path is walked in order: brass waits for the furnace and zinc");

        // Complete every step before it.
        for (Quest quest : ancestors(step("brass"))) {
            // Ancestors are marked done directly and never go through their own goals.
            knowledge.completeQuest(quest);
        }
        Quests.check(player);
        helper.assertTrue(knowledge.questDone(step("brass")), "a brass ingot completes Brass");

        // ...but that is one step, not all of them.
        helper.assertFalse(knowledge.questDone(step("research_table")),
                "the table is still to make");

        // A studied item completes Studying Items only once the steps before it are done.
        knowledge.study(Identifier.withDefaultNamespace("coal"));
        Quests.check(player);
        helper.assertFalse(knowledge.questDone(step("item_study")),
                "a studied item waits for the table and the diary");
        for (Quest quest : ancestors(step("item_study"))) {
            knowledge.completeQuest(quest);
        }
        Quests.check(player);
        helper.assertTrue(knowledge.questDone(step("item_study")),
                "one studied item completes Studying Items");

        // Emptying the inventory does not undo it.
        player.getInventory().clearContent();
        // Checking again after the inventory is emptied must not undo a completed step.
        Quests.check(player);
        helper.assertTrue(knowledge.questDone(step("brass")), "a done quest stays done");

        // Done quests survive encoding and decoding.
        RuneKnowledge decoded = RuneKnowledge.CODEC.parse(NbtOps.INSTANCE,
                RuneKnowledge.CODEC.encodeStart(NbtOps.INSTANCE, knowledge).getOrThrow()).getOrThrow();
        // Alembic is never completed, so this also catches a decode that marks every step as done.
        helper.assertTrue(decoded.questDone(step("brass")) && decoded.questDone(step("item_study"))
                && !decoded.questDone(step("alembic")), "done quests save and load");

        // And a copy keeps them.
        helper.assertTrue(knowledge.copy().questDone(step("item_study")),
                "done quests are synced");
        helper.succeed();
    }

    /** Holding the item is not enough for a research step; doing the research is. */
    @HexTest
    public static void researchStepsWantTheResearch(GameTestHelper helper) {
        var player = helper.makeMockServerPlayerInLevel();
        RuneKnowledge knowledge = Research.of(player);

        // Complete the steps before the separator and the drain valve.
        for (Quest quest : ancestors(step("separator"))) {
            knowledge.completeQuest(quest);
        }
        for (Quest quest : ancestors(step("drain_valve"))) {
            knowledge.completeQuest(quest);
        }

        // Only holding the item is tried first; the research topic comes later.
        player.getInventory().add(new ItemStack(ModItems.DRAIN_VALVE.get()));
        Quests.check(player);
        helper.assertFalse(knowledge.questDone(step("drain_valve")),
                "a drain valve in the pocket is not the research");

        // Researching the topic is what completes the step, not holding the item.
        Research.research(player, ResearchTopics.DRAIN_VALVE);
        Quests.check(player);
        helper.assertTrue(knowledge.questDone(step("drain_valve")),
                "researching it completes the step");
        helper.succeed();
    }

    /**
     * The guide has two starting steps and branches early.
     */
    @HexTest
    public static void theGuideBranchesEarly(GameTestHelper helper) {
        // A fresh knowledge has no steps done, so only the two starting steps can be visible.
        RuneKnowledge knowledge = new RuneKnowledge();
        // The two first steps, visible from nothing at all.
        helper.assertTrue(Guide.visible(step("sphalerite"), knowledge)
                && Guide.visible(step("researchers_diary"), knowledge), "two ways to begin");

        // Unstable hextech waits for the diary.
        helper.assertFalse(Guide.open(step("unstable_hextech"), knowledge), "unstable hextech waits for the diary");
        // Completing the diary alone must open unstable hextech.
        knowledge.completeQuest(step("researchers_diary"));
        helper.assertTrue(Guide.open(step("unstable_hextech"), knowledge), "the diary leads to unstable hextech");
        helper.assertFalse(Guide.visible(step("rune_scroll"), knowledge), "runes are no first step");
        knowledge.completeQuest(step("unstable_hextech"));
        // The dust is marked done so that both stations can open at once.
        knowledge.completeQuest(step("hextech_dust"));

        // Both stations open from the dust.
        helper.assertTrue(Guide.open(step("hex_workbench"), knowledge)
                        && Guide.open(step("hex_furnace"), knowledge),
                "dust opens the workbench and the furnace at once");

        // Brass needs both the furnace and zinc.
        helper.assertFalse(Guide.open(step("brass"), knowledge), "brass also needs zinc");
        // Brass needs both parents. Completing the furnace alone must not open it; zinc and its
        // ancestor sphalerite are needed too.
        knowledge.completeQuest(step("hex_furnace"));
        knowledge.completeQuest(step("sphalerite"));
        knowledge.completeQuest(step("zinc"));
        helper.assertTrue(Guide.open(step("brass"), knowledge), "the furnace and zinc open brass");

        // Brass and the workbench open the Research Table and the Alembic.
        knowledge.completeQuest(step("brass"));
        knowledge.completeQuest(step("hex_workbench"));
        // Both steps must open from the same two completed parents.
        for (Quest quest : List.of(step("research_table"), step("alembic"))) {
            helper.assertTrue(Guide.open(quest, knowledge), quest.id() + " opens with brass on the workbench");
        }

        // The altar begins the middle stage, the Hexcore the late one.
        helper.assertTrue(step("hextech_altar").stage() == Quest.Stage.MID
                && step("hexcore").stage() == Quest.Stage.LATE,
                "the altar opens the middle of the path, the Hexcore its end");
        helper.succeed();
    }

    /**
     * Research topics open as the guide is walked.
     */
    @HexTest
    public static void researchOpensAlongTheGuide(GameTestHelper helper) {
        RuneKnowledge knowledge = new RuneKnowledge();
        // The circle waits for the steps before the altar.
        helper.assertFalse(Guide.server().canResearch(ResearchTopics.CIRCLE, knowledge),
                "the circle waits for ink at the table");
        helper.assertFalse(Guide.visible(step("hextech_altar"), knowledge),
                "and is hidden until then");
        // Every ancestor of the altar is done here, but the altar itself is not.
        for (Quest quest : ancestors(step("hextech_altar"))) {
            knowledge.completeQuest(quest);
        }
        helper.assertTrue(Guide.server().canResearch(ResearchTopics.CIRCLE, knowledge),
                "the ink opens the circle's research");

        // The lapidary waits for the altar and the pedestal.
        helper.assertFalse(Guide.server().canResearch(ResearchTopics.LAPIDARY, knowledge),
                "the lapidary waits for the pedestal");
        // The lapidary needs both the altar and the pedestal to be done.
        knowledge.completeQuest(step("hextech_altar"));
        knowledge.completeQuest(step("pedestal"));
        helper.assertTrue(Guide.server().canResearch(ResearchTopics.LAPIDARY, knowledge),
                "the pedestal opens the lapidary");

        // A far later topic stays closed.
        helper.assertFalse(Guide.server().canResearch(ResearchTopics.RADIANT_PICKAXE, knowledge),
                "the radiant pickaxe is far away in the fog");
        helper.succeed();
    }

    /** A studied rune scroll completes the rune lore, but only once the altar is done.
     */
    @HexTest
    public static void aFoundScrollOpensTheRuneLore(GameTestHelper helper) {
        var player = helper.makeMockServerPlayerInLevel();
        RuneKnowledge knowledge = Research.of(player);

        for (Quest quest : ancestors(step("hextech_altar"))) {
            knowledge.completeQuest(quest);
        }
        // Studying it does not complete the step before the altar is done.
        knowledge.learn(ResearchBook.FIRST, 2);
        // The scroll is known, but the altar is still open, so the step must wait.
        Quests.check(player);
        helper.assertFalse(knowledge.questDone(step("rune_scroll")),
                "the rune lore waits for the altar");

        // Only the altar is completed now. The next check must then complete the step from the
        // scroll learned earlier.
        knowledge.completeQuest(step("hextech_altar"));
        Quests.check(player);
        helper.assertTrue(knowledge.questDone(step("rune_scroll")),
                "with the altar standing, the studied scroll completes the step");

        // The altar and the lore open the blank scroll.
        helper.assertTrue(Guide.open(step("blank_scroll"), knowledge),
                "the altar and the lore open the blank scroll");
        helper.succeed();
    }

    /** Looks a step up and fails loudly when it is not there. */
    private static Quest step(String id) {
        // An unknown id fails the test with the id in the message, not with a null later on.
        Quest quest = Guide.server().byId(id);
        if (quest == null) {
            throw new IllegalStateException("No guide step " + id);
        }
        return quest;
    }
}
