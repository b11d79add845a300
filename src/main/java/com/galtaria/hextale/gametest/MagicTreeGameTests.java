/*
 * Game tests for the magic tree. The first heats a crucible of water over lava and pours in magic,
 * plant and sap essence. It then checks that a sapling dropped in by a player without the research
 * only dissolves, while after the research a second sapling drinks the magic and sap and raises a
 * Magic Tree Sprout item. The second test forces a stage-1 sprout on grass to grow and inspects
 * the resulting log and leaves.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.block.MagicSaplingBlock;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The magic tree: a sapling that becomes a sprout only for a researcher, and the tree it grows.
 */
public final class MagicTreeGameTests {
    /**
     * Relative spot for the crucible or sprout, so that the block below it at (1, 1, 1) can hold
     * the lava heat source or the grass soil.
     */
    private static final BlockPos AT = new BlockPos(1, 2, 1);

    private MagicTreeGameTests() {
    }

    @HexTest(maxTicks = 700)
    public static void aSaplingBecomesASproutOnlyForItsResearcher(GameTestHelper helper) {
        helper.setBlock(AT.below(), Blocks.LAVA);
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity crucible = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        crucible.fillWater(1000, false);

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // succeedWhen re-runs the lambda every tick until it passes without throwing. Captured
        // locals must be effectively final, so this one-element array records that the pour and
        // drops already ran and must not repeat.
        boolean[] done = {false};
        helper.succeedWhen(() -> {
            // This check sits before the guard. Until the water boils it throws, succeedWhen
            // retries next tick, and maxTicks 700 bounds the wait.
            helper.assertTrue(crucible.boiling(), "the water boils");
            if (done[0]) {
                return;
            }
            crucible.pour(EssenceMix.pure(Essence.MAGIC, 8)
                    .plus(EssenceMix.pure(Essence.PLANT, 6))
                    .plus(EssenceMix.pure(Essence.SAP, 4)));

            helper.assertTrue(crucible.take(new ItemStack(Items.OAK_SAPLING), 1, true, player) == 1,
                    "the sapling goes in");
            // MAGIC still being 8, the amount poured, shows nothing was consumed.
            helper.assertTrue(crucible.rising().isEmpty() && crucible.essence().get(Essence.MAGIC) == 8,
                    "without the research it only dissolves");

            Research.research(player, ResearchTopics.MAGIC_TREE);
            helper.assertTrue(crucible.take(new ItemStack(Items.BIRCH_SAPLING), 1, true, player) == 1,
                    "the second sapling goes in");
            // Both the 8 magic and the 4 sap are used up; the 6 plant essence is not checked.
            helper.assertTrue(crucible.essence().get(Essence.MAGIC) == 0
                    && crucible.essence().get(Essence.SAP) == 0, "it drinks the magic and the sap");
            helper.assertTrue(crucible.rising().size() == 1
                    && crucible.rising().getFirst().is(ModItems.MAGIC_SAPLING.get()),
                    "a Magic Tree Sprout rises");
            done[0] = true;
        });
    }

    @HexTest(maxTicks = 40)
    public static void theSproutGrowsATreeThatKeepsItsLeaves(GameTestHelper helper) {
        helper.setBlock(AT.below(), Blocks.GRASS_BLOCK);
        BlockState sprout = ModBlocks.MAGIC_SAPLING.get().defaultBlockState()
                .setValue(SaplingBlock.STAGE, 1);
        helper.setBlock(AT, sprout);
        // advanceTree and the leaf scan work in level coordinates, so the relative position is
        // converted.
        BlockPos at = helper.absolutePos(AT);

        ((MagicSaplingBlock) sprout.getBlock()).advanceTree(helper.getLevel(), at, sprout,
                helper.getLevel().getRandom());

        helper.assertBlockPresent(ModBlocks.MAGIC_LOG.get(), AT);
        int leaves = 0;
        // Scans a 19×19 box, ±9 blocks sideways, from the sprout's level up 16 blocks, counting
        // magic leaves.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-9, 0, -9), at.offset(9, 16, 9))) {
            BlockState state = helper.getLevel().getBlockState(pos);
            if (state.is(ModBlocks.MAGIC_LEAVES.get())) {
                leaves++;
                // Leaf DISTANCE runs up to 7, and 7 means no log within reach, which lets the leaf
                // decay.
                helper.assertTrue(state.getValue(LeavesBlock.DISTANCE) < 7,
                        "no leaf of the tree decays");
            }
        }
        // A bare trunk or sparse crown with fewer than 40 leaves fails here.
        helper.assertTrue(leaves >= 40, "the tree has a crown (" + leaves + " leaves)");
        helper.succeed();
    }
}
