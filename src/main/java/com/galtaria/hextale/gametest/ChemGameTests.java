/*
 * Game tests for the chemistry blocks: a crucible heated from below, either by lava or by a burner
 * fed fuel vials, turns dissolved essence plus a catalyst item into a named brew, but only once
 * the water boils and the player has the matching research. One test checks that the burner stays
 * unlit and spends nothing with no crucible above it. Another splashes acid, coolant and growth
 * brews directly at placed blocks and checks how each block changes. All block work happens at the
 * shared test position AT.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.ChemBurnerBlock;
import com.galtaria.hextale.block.ChemBurnerBlockEntity;
import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.BrewEffects;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class ChemGameTests {
    private ChemGameTests() {}

    /**
     * The crucible sits here and its heat source goes one block below, which is why AT is one
     * block above the floor.
     */
    private static final BlockPos AT = new BlockPos(1, 2, 1);

    @HexTest(maxTicks = 700)
    public static void aCatalystTurnsTheWaterIntoABrew(GameTestHelper helper) {
        helper.setBlock(AT.below(), Blocks.LAVA);
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity crucible =
                helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        // The crucible needs water in it before anything can boil or dissolve.
        crucible.fillWater(1000, false);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // A one-element array, so the lambda can set the flag after the one-time pour and take
        // steps have all passed; later calls then only re-check the assertions above it.
        boolean[] done = {false};
        helper.succeedWhen(() -> {
            // This throws until the lava has brought the water to a boil, so nothing is poured
            // before boiling.
            helper.assertTrue(crucible.boiling(), "the water boils");
            if (done[0]) return;
            // Without the research the catalyst only dissolves.
            crucible.pour(EssenceMix.pure(Essence.FIRE, 8)
                    .plus(EssenceMix.pure(Essence.ASH, 4)));
            // take reports how many items it accepted, so 1 means the single coal was consumed.
            helper.assertTrue(crucible.take(new ItemStack(Items.COAL), 1, true, player) == 1,
                    "the coal goes in");
            helper.assertTrue(crucible.brew() == null, "without the research it only dissolves");
            // With it, this aspect and that catalyst name a brew.
            Research.research(player, ResearchTopics.COMBUSTIBLE_MIX);
            helper.assertTrue(crucible.take(new ItemStack(Items.COAL), 1, true, player) == 1,
                    "the second coal goes in");
            // Four doses here become three after the one bottle below, as the next assertion
            // checks.
            helper.assertTrue(crucible.brew() == Brew.FUEL && crucible.doses() == 4,
                    "the water is four doses of combustible mix");
            // A bottle takes one dose.
            ItemStack vial = crucible.bottle();
            helper.assertTrue(ChemVialItem.brew(vial) == Brew.FUEL && crucible.doses() == 3,
                    "a bottle takes one dose");
            // Over lava no acid forms: the brew stays fuel.
            crucible.pour(EssenceMix.pure(Essence.DECAY, 8)
                    .plus(EssenceMix.pure(Essence.WATER, 4)));
            crucible.take(new ItemStack(Items.FERMENTED_SPIDER_EYE), 1, true, player);
            helper.assertTrue(crucible.brew() == Brew.FUEL, "no acid over lava");
            done[0] = true;
        });
    }

    @HexTest(maxTicks = 900)
    public static void theBurnerHeatsTheCrucibleHotEnoughForAcid(GameTestHelper helper) {
        helper.setBlock(AT.below(), ModBlocks.CHEM_BURNER.get());
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        ChemBurnerBlockEntity burner = helper.getBlockEntity(AT.below(), ChemBurnerBlockEntity.class);
        // Two fuel vials go in; after one has burned, a single vial should remain.
        burner.feed(ChemVialItem.of(Brew.FUEL, 2));
        CrucibleBlockEntity crucible = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        crucible.fillWater(1000, false);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The player knows acid from the start.
        Research.research(player, ResearchTopics.ACID);
        boolean[] done = {false};
        helper.succeedWhen(() -> {
            helper.assertTrue(ChemBurnerBlock.isLit(helper.getBlockState(AT.below())),
                    "the burner burns under the crucible");
            // Heat 5 is the level the green flame should bring the crucible to.
            helper.assertTrue(crucible.heat() == 5 && crucible.boiling(),
                    "the water boils over the green flame");
            helper.assertTrue(burner.fuel().getCount() == 1, "it burned one vial");
            if (done[0]) return;
            crucible.pour(EssenceMix.pure(Essence.DECAY, 8)
                    .plus(EssenceMix.pure(Essence.WATER, 4)));
            helper.assertTrue(crucible.take(new ItemStack(Items.FERMENTED_SPIDER_EYE), 1, true,
                    player) == 1, "the eye goes in");
            helper.assertTrue(crucible.brew() == Brew.ACID, "the water turns into acid");
            done[0] = true;
        });
    }

    /**
     * The 40-tick check below fits inside the 60-tick limit.
     */
    @HexTest(maxTicks = 60)
    public static void theBurnerBurnsOnlyUnderWork(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.CHEM_BURNER.get());
        ChemBurnerBlockEntity burner = helper.getBlockEntity(AT, ChemBurnerBlockEntity.class);
        // Ten units of unknown essence go in; the check after 40 ticks expects all ten still
        // there, since nothing sits above the burner.
        burner.pour(EssenceMix.unknown(10));
        helper.runAfterDelay(40L, () -> {
            // Nothing above: cold, and nothing spent.
            helper.assertFalse(ChemBurnerBlock.isLit(helper.getBlockState(AT)),
                    "nothing above: it stays out");
            helper.assertTrue(burner.tank().unknown() == 10, "and spends nothing");
            helper.succeed();
        });
    }

    @HexTest
    public static void splashesChangeTheWorld(GameTestHelper helper) {
        // Acid dissolves stone and rusts iron blocks but leaves ore; coolant
        // turns lava to obsidian; growth ages the crop.
        BlockPos stone = new BlockPos(1, 2, 1);
        helper.setBlock(stone, Blocks.STONE);
        helper.setBlock(stone.east(), Blocks.IRON_BLOCK);
        helper.setBlock(stone.south(), Blocks.IRON_ORE);
        // The acid splash is aimed at the stone's centre, yet the iron block to the east and the
        // ore to the south are checked too, so the splash has to reach the adjacent blocks.
        BrewEffects.splash(helper.getLevel(), Vec3.atCenterOf(helper.absolutePos(stone)),
                Brew.ACID, null);
        helper.assertBlockPresent(Blocks.AIR, stone);
        helper.assertBlockPresent(ModBlocks.RUSTED_PLATING.get(), stone.east());
        helper.assertBlockPresent(Blocks.IRON_ORE, stone.south());

        BlockPos lava = new BlockPos(5, 2, 5);
        helper.setBlock(lava, Blocks.LAVA);
        // The coolant lands one block above the lava, not on it.
        BrewEffects.splash(helper.getLevel(), Vec3.atCenterOf(helper.absolutePos(lava.above())),
                Brew.COOLANT, null);
        helper.assertBlockPresent(Blocks.OBSIDIAN, lava);

        // The crop is one block higher than the other targets because the farmland has to sit
        // beneath it.
        BlockPos crop = new BlockPos(1, 3, 6);
        helper.setBlock(crop.below(), Blocks.FARMLAND);
        helper.setBlock(crop, Blocks.WHEAT);
        BrewEffects.splash(helper.getLevel(), Vec3.atCenterOf(helper.absolutePos(crop)),
                Brew.GROWTH, null);
        BlockState wheat = helper.getBlockState(crop);
        // Freshly placed wheat is at age 0, so any age above 0 shows the growth brew took effect.
        helper.assertTrue(wheat.getValue(CropBlock.AGE) > 0, "the wheat grew");
        helper.succeed();
    }
}
