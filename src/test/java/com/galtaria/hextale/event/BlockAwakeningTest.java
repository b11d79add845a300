/*
 * Checks the timing of the workbench awakening: a survival player right-clicks a crafting table
 * holding two hextech dust, which succeeds and uses up one dust. The table stays a crafting table
 * for BlockAwakening.TICKS - 1 ticks and becomes the hex workbench on the next tick.
 */
package com.galtaria.hextale.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Hextech dust right-clicked on a crafting table wakes it into the hex workbench. */
class BlockAwakeningTest {

    @Test
    void dustClickedOnACraftingTableWakesItIntoTheWorkbench() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos table = box.set(0, 0, 2, Blocks.CRAFTING_TABLE);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HEXTECH_DUST.get(), 2));
            assertEquals(InteractionResult.SUCCESS, box.click(player, table));
            // Of the two dust, one is used up and one remains in the hand.
            assertEquals(1, player.getMainHandItem().getCount());
            // One tick short of TICKS, the block must still be the crafting table, so the change
            // cannot come early.
            box.tick(BlockAwakening.TICKS - 1);
            assertTrue(box.level.getBlockState(table).is(Blocks.CRAFTING_TABLE));
            box.tick(1);
            assertTrue(box.level.getBlockState(table).is(ModBlocks.HEX_WORKBENCH.get()));
        }
    }
}
