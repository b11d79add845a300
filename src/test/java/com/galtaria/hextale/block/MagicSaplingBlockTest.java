package com.galtaria.hextale.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Bone meal right-clicked on a magic sapling grows it into a magic tree, a dose a click. */
class MagicSaplingBlockTest {

    @Test
    void boneMealClickedOnTheSaplingGrowsTheTree() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            box.set(0, -1, 2, Blocks.GRASS_BLOCK);
            BlockPos sapling = box.set(0, 0, 2, ModBlocks.MAGIC_SAPLING.get());
            ItemStack meal = new ItemStack(Items.BONE_MEAL, 64);
            player.setItemInHand(InteractionHand.MAIN_HAND, meal);
            int clicks = 0;
            while (!box.level.getBlockState(sapling).is(ModBlocks.MAGIC_LOG.get()) && clicks < 64) {
                assertEquals(InteractionResult.SUCCESS, box.click(player, sapling));
                clicks++;
            }
            assertTrue(box.level.getBlockState(sapling).is(ModBlocks.MAGIC_LOG.get()));
            assertEquals(64 - clicks, meal.getCount());
        }
    }
}
