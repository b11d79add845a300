/*
 * Grows a magic sapling in two ways inside a sandbox, and both are judged by whether the sapling's
 * spot has turned into a magic log. In one, a survival player clicks bone meal on the sapling
 * again and again. In the other, the player plants the sapling item and the test only ticks the
 * server. Each loop is capped, at 64 clicks or 300,000 ticks, so a sapling that never grows fails
 * the final check instead of hanging the test.
 */
package com.galtaria.hextale.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A magic sapling grows into a magic tree: by bone meal clicked on it, or by the level's random ticks alone. */
class MagicSaplingBlockTest {

    @Test
    void boneMealClickedOnTheSaplingGrowsTheTree() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            // The grass is set before the sapling, so the sapling has its soil from the moment it
            // is placed.
            box.set(0, -1, 2, Blocks.GRASS_BLOCK);
            BlockPos sapling = box.set(0, 0, 2, ModBlocks.MAGIC_SAPLING.get());
            ItemStack meal = new ItemStack(Items.BONE_MEAL, 64);
            player.setItemInHand(InteractionHand.MAIN_HAND, meal);
            int clicks = 0;
            // Every click inside the loop must succeed, and the loop stops once the sapling's spot
            // holds a log.
            while (!box.level.getBlockState(sapling).is(ModBlocks.MAGIC_LOG.get()) && clicks < 64) {
                assertEquals(InteractionResult.SUCCESS, box.click(player, sapling));
                clicks++;
            }
            assertTrue(box.level.getBlockState(sapling).is(ModBlocks.MAGIC_LOG.get()));
            // Each click uses one bone meal from the held stack, so the leftover count is 64 minus
            // the clicks; growth on the third click leaves 61.
            assertEquals(64 - clicks, meal.getCount());
        }
    }

    @Test
    void aPlantedSaplingLeftAloneGrowsIntoAMagicTree() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos dirt = box.set(3, -1, 3, Blocks.DIRT);
            // Planting goes through the item on the dirt's top face, so the sapling lands one
            // block above the dirt.
            box.useOn(player, new ItemStack(ModItems.MAGIC_SAPLING.get()), dirt, Direction.UP);
            BlockPos planted = dirt.above();
            Block magicSapling = ModBlocks.MAGIC_SAPLING.get();
            assertTrue(box.level.getBlockState(planted).is(magicSapling));
            // A sapling steps on in one random tick in seven, and a section gets three a tick:
            // about 19,000 ticks on average for both steps.
            for (int tick = 0; tick < 300_000 && box.level.getBlockState(planted).is(magicSapling); tick++) box.tick(1);
            // The loop also stops once the block is anything other than the sapling, so this check
            // fails if it became something other than a log.
            assertTrue(box.level.getBlockState(planted).is(ModBlocks.MAGIC_LOG.get()), "the sapling became a tree");
        }
    }
}
