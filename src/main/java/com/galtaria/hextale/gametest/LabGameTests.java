/*
 * Game tests for the chemtech lab: the Reactions pair and zone tables, Flask simulation ticked by
 * hand, the lab bench block entity, and the research table's refusal of lab topics. play replays
 * an experiment in two passes: it first walks the chain backwards to work out how much of each
 * essence is needed, then walks it forwards, heating the flask to each compound's zone, dropping
 * that compound's primal parents and ticking until the compound has formed. step is the single
 * tick play uses, venting the flask when pressure goes over a fixed limit. The block tests place
 * the two-block tables through their static place methods, then reach the main half's block entity
 * at its relative position.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.LabBenchBlock;
import com.galtaria.hextale.block.LabBenchBlockEntity;
import com.galtaria.hextale.block.ResearchTableBlock;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.block.TablePart;
import com.galtaria.hextale.chem.Flask;
import com.galtaria.hextale.chem.Reactions;
import com.galtaria.hextale.item.ResearchNotesItem;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ExperimentPlan;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/** Chemtech at both tables — reactions, flasks that burst, the research route that is not. */
public final class LabGameTests {

    /**
     * Relative position of the bench's main half; the side half is placed next to it in a
     * direction set by the bench's facing.
     */
    private static final BlockPos BENCH = new BlockPos(2, 1, 1);

    private LabGameTests() {}

    @HexTest
    public static void reactionsFollowTheEssences(GameTestHelper helper) {
        // The pair table, and what forms hot and what forms cold.
        helper.assertTrue(Reactions.product(Essence.EARTH, Essence.LIFE) == Essence.PLANT,
                "earth and life make plant");
        helper.assertTrue(Reactions.product(Essence.LIFE, Essence.EARTH) == Essence.PLANT,
                "in either order");
        helper.assertTrue(Reactions.product(Essence.FIRE, Essence.FIRE) == null,
                "an essence does not react with itself");
        // Zone 3 is where hot products form and zone 0 where cold ones form; play and the bench
        // test set the flame to these values.
        helper.assertTrue(Reactions.zone(Essence.STEAM) == 3, "steam forms hot");
        helper.assertTrue(Reactions.zone(Essence.COLD) == 0, "cold forms cold");
        helper.assertTrue(Reactions.zone(Essence.MAGMA) == 3, "magma forms hot");

        // A cold flask does nothing. The same flask over flame makes steam, and the steam
        // presses on it.
        Flask flask = new Flask();
        flask.drop(Essence.FIRE);
        flask.drop(Essence.WATER);
        // 200 ticks with no flame set must leave the fire and water unreacted.
        for (int i = 0; i < 200; i++) {
            flask.tick(Flask.Tuning.NONE);
        }
        helper.assertTrue(flask.amount(Essence.STEAM) == 0F, "no steam in a cold flask");
        flask.setFlame(3);
        for (int i = 0; i < 400; i++) {
            flask.tick(Flask.Tuning.NONE);
        }
        // One fire and one water should give about two steam once heated; 1.9 leaves some slack
        // for a reaction that has not quite finished.
        helper.assertTrue(flask.amount(Essence.STEAM) > 1.9F,
                "hot, fire and water turn into two parts of steam");
        helper.assertTrue(flask.pressure() > 0F, "steam presses on the flask");
        helper.succeed();
    }

    @HexTest
    public static void everyExperimentCanBeFinished(GameTestHelper helper) {
        // Play each lab experiment along its chain and check the flask reaches the target.
        for (ResearchTopic topic : ResearchTopics.lab()) {
            // Every lab topic's plan is replayed in the order its chain gives.
            var plan = ExperimentPlan.of(topic, false);
            List<Essence> chain = plan.chain();

            Flask flask = play(plan, chain);
            // If the first order falls short, play the first two steps the other way round.
            if (chain.size() > 2 && (flask.amount(plan.target()) < plan.amount()
                    || flask.purity(plan.target()) < plan.purity())) {
                List<Essence> swapped = new ArrayList<>(chain);
                Collections.swap(swapped, 0, 1);
                flask = play(plan, swapped);
            }

            helper.assertFalse(flask.burst(), topic.id() + ": the flask holds");
            helper.assertTrue(flask.amount(plan.target()) >= plan.amount(),
                    topic.id() + ": " + flask.amount(plan.target()) + " of " + plan.amount()
                            + " " + plan.target().id() + " in " + describe(flask));
            helper.assertTrue(flask.purity(plan.target()) >= plan.purity(),
                    topic.id() + ": purity " + flask.purity(plan.target()));
        }
        helper.succeed();
    }

    private static Flask play(ExperimentPlan plan, List<Essence> chain) {
        // unit is 2 to the power of the target's tier. The amount is rounded up to a multiple of
        // unit and then one more unit is added as spare, so for tier 2 and amount 5: unit 4,
        // ((5+3)/4)*4 = 8, plus 4 gives 12. A multiple of 2^tier can be halved tier times without
        // leaving a remainder.
        int depth = plan.target().tier();
        int unit = 1 << depth;
        int targetAmount = ((plan.amount() + unit - 1) / unit) * unit + unit;
        // Work back from the target: each compound needs half its amount of each parent.
        Map<Essence, Integer> wanted = new EnumMap<>(Essence.class);
        wanted.put(plan.target(), targetAmount);
        // Walks backwards from the last compound in the chain: each parent gets half the
        // compound's wanted amount, and merge adds these together when a parent feeds more than
        // one compound. A target wanting 12 asks for 6 of each of its parents. A compound that
        // never got a wanted amount passes on 0.
        for (int i = chain.size() - 1; i >= 0; i--) {
            Essence compound = chain.get(i);
            int half = wanted.getOrDefault(compound, 0) / 2;
            for (Essence parent : compound.parents()) {
                wanted.merge(parent, half, Integer::sum);
            }
        }

        Flask flask = new Flask();
        // The forward pass runs in chain order, so any non-primal parent has already formed in the
        // flask by the time it is needed.
        for (Essence compound : chain) {
            int zone = Reactions.zone(compound);
            flask.setFlame(zone);
            // Ticks for at most 600 steps until the flask's temperature falls in the compound's
            // zone; if it never gets there, the parents are dropped anyway.
            for (int t = 0; t < 600 && Reactions.zoneAt(flask.temperature()) != zone; t++) {
                step(flask);
            }
            for (Essence parent : compound.parents()) {
                // Only primal parents are dropped, each wanted(compound) / 2 times; compound
                // parents come from earlier steps.
                if (parent.isPrimal()) {
                    for (int i = 0; i < wanted.get(compound) / 2; i++) {
                        flask.drop(parent);
                    }
                }
            }
            // Let the compound form until nearly all of it is there.
            for (int t = 0; t < 1200 && flask.amount(compound) < wanted.get(compound) * 0.98F;
                    t++) {
                step(flask);
            }
        }
        return flask;
    }

    /**
     * Lists each essence in the flask as id=amount, followed by the temperature, for use in
     * failure messages.
     */
    private static String describe(Flask flask) {
        return flask.contents().stream()
                .map(e -> e.id() + "=" + flask.amount(e))
                .toList()
                + " at " + flask.temperature();
    }

    private static void step(Flask flask) {
        flask.tick(Flask.Tuning.NONE);
        // Vent when the pressure climbs too high.
        if (flask.pressure() > 70.0F) {
            flask.vent();
        }
    }

    @HexTest(maxTicks = 100)
    public static void aSealedFlaskWritesTheNotes(GameTestHelper helper) {
        // The mock player learns all research so that the topic selection below is not refused for
        // missing knowledge.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Research.learnEverything(player);
        LabBenchBlock.place(helper.getLevel(), helper.absolutePos(BENCH),
                ModBlocks.LAB_BENCH.get().defaultBlockState());
        LabBenchBlockEntity bench = helper.getBlockEntity(
                BENCH, LabBenchBlockEntity.class);

        // The side half of the bench sits next to the main half.
        BlockState side = helper.getBlockState(BENCH.relative(
                TablePart.MAIN.toOther(bench.facing())));
        helper.assertTrue(side.is(ModBlocks.LAB_BENCH.get())
                && side.getValue(LabBenchBlock.PART) == TablePart.SIDE,
                "the bench takes two blocks");

        // Slot 0 holds the flask's bottle, slot 1 the sample and slot 2 the written notes.
        bench.setItem(0, new ItemStack(Items.GLASS_BOTTLE));
        bench.select(player, ResearchTopics.COMBUSTIBLE_MIX);
        helper.assertTrue(bench.topic() == ResearchTopics.COMBUSTIBLE_MIX,
                "the journal opens the topic");

        // Fill the flask with fire and shadow and heat it to the target's zone.
        var plan = bench.plan();
        Flask flask = bench.flask();
        // Drops amount/2 + 1 of each of the two essences, a little over half the target amount of
        // each; for an amount of 8 that is 5 fire and 5 shadow.
        for (int i = 0; i < plan.amount() / 2 + 1; i++) {
            flask.drop(Essence.FIRE);
            flask.drop(Essence.SHADOW);
        }
        flask.setFlame(Reactions.zone(plan.target()));
        // Ticks for up to 1200 steps, stopping as soon as the bench reports the flask ready.
        for (int i = 0; i < 1200 && !bench.ready(); i++) {
            flask.tick(Flask.Tuning.NONE);
        }
        helper.assertTrue(bench.ready(), "the flask holds enough ash, pure enough");

        // The first seal runs with slot 1 empty and must write nothing; the second runs after two
        // coal are placed there.
        bench.seal(player);
        helper.assertTrue(bench.getItem(2).isEmpty(), "no notes without the sample");
        bench.setItem(1, new ItemStack(Items.COAL, 2));
        bench.seal(player);

        ItemStack notes = bench.getItem(2);
        helper.assertTrue(
                ResearchNotesItem.topic(notes) == ResearchTopics.COMBUSTIBLE_MIX,
                "the sealed flask is written out as notes");
        // Sealing takes one coal from the stack of two and leaves the flask empty.
        helper.assertTrue(bench.getItem(1).getCount() == 1, "one sample went into the flask");
        helper.assertTrue(flask.isEmpty(), "the flask is empty again");
        player.discard();
        helper.succeed();
    }

    @HexTest(maxTicks = 1200)
    public static void tooMuchPressureBurstsTheFlask(GameTestHelper helper) {
        // No player and no topic are set up here: the test checks only what pressure does to a
        // flask on the bench.
        LabBenchBlock.place(helper.getLevel(), helper.absolutePos(BENCH),
                ModBlocks.LAB_BENCH.get().defaultBlockState());
        LabBenchBlockEntity bench = helper.getBlockEntity(
                BENCH, LabBenchBlockEntity.class);
        bench.setItem(0, new ItemStack(Items.GLASS_BOTTLE));

        // Load components the flame will boil, and never open the valve.
        for (int i = 0; i < 12; i++) {
            bench.flask().drop(Essence.FIRE);
            bench.flask().drop(Essence.SPARK);
        }
        bench.setFlame(4);

        helper.succeedWhen(() -> {
            helper.assertTrue(bench.outcome() == -1, "the flask bursts");
            // A burst must take the bottle from slot 0, empty the flask and put the flame out;
            // succeedWhen waits until all of these hold.
            helper.assertTrue(bench.getItem(0).isEmpty(), "the bottle is gone");
            helper.assertTrue(bench.flask().isEmpty() && bench.flask().flame() == 0,
                    "nothing is left, the flame is out");
        });
    }

    @HexTest
    public static void chemtechIsNotResearchedAtTheTable(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Research.learnEverything(player);
        var pos = new BlockPos(2, 1, 3);
        ResearchTableBlock.place(helper.getLevel(),
                helper.absolutePos(pos), ModBlocks.RESEARCH_TABLE.get().defaultBlockState());
        var entity = helper.getBlockEntity(
                pos, ResearchTableBlockEntity.class);
        // The diary goes into slot 0 before the player selects a topic.
        entity.setItem(0, new ItemStack(ModItems.RESEARCHERS_DIARY.get()));

        // A lab-only experiment is refused at the table...
        entity.select(player, ResearchTopics.CHEM_BURNER);
        // Selecting a lab-only topic at the research table must leave the sheet with no topic.
        helper.assertTrue(entity.sheet().topic() == null,
                "the Chem Burner is worked out at the Lab Bench");

        // ...and every lab topic's chain contains its target.
        for (ResearchTopic topic : ResearchTopics.lab()) {
            // play seeds its backward walk at the target alone, so a chain that did not contain
            // its target would leave every parent wanted at 0.
            helper.assertTrue(ExperimentPlan.of(topic, false).chain().contains(
                            ExperimentPlan.of(topic, false).target()),
                    topic.id() + " has its chain");
        }
        player.discard();
        helper.succeed();
    }
}
