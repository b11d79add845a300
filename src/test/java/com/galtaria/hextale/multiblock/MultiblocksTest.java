/*
 * Builds a 3x3x3 fire-brick foundry frame in a sandbox world, then right-clicks its hatch with
 * hextech dust twice: once before the player has researched the hex foundry and once after. The
 * hatch's FORMED state and the dust count together show whether the click formed the multiblock
 * and whether it spent dust. The sandbox is opened in try-with-resources so its world is closed
 * even when an assertion fails.
 */
package com.galtaria.hextale.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Hextech dust right-clicked on a foundry frame forms the hex foundry, once its research is done. */
class MultiblocksTest {

    @Test
    void dustFormsTheFoundryOnlyForAResearcher() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            // A 3x3x3 frame of fire bricks round a hollow middle, the grate on top, the hatch in front.
            for (BlockPos pos : BlockPos.betweenClosed(box.at(-1, 0, 1), box.at(1, 2, 3))) {
                // The closed box from (-1,0,1) to (1,2,3) holds 27 positions, a full solid cube
                // that the next three lines carve into the frame.
                box.level.setBlock(pos, ModBlocks.FIRE_BRICKS.get().defaultBlockState(), Block.UPDATE_ALL);
            }
            // Clears the cube's centre, the one block in all three middles, to make it hollow.
            box.set(0, 1, 2, Blocks.AIR);
            box.set(0, 2, 2, Blocks.IRON_BARS);
            // The hatch replaces the middle of the z=1 face, the side nearest the origin; set
            // returns the position that the clicks below use.
            BlockPos hatch = box.set(0, 1, 1, ModBlocks.HEX_FOUNDRY.get().defaultBlockState()
                    .setValue(HexFoundryBlock.FACING, Direction.NORTH));
            // Two dust, so a spent dust shows as the count dropping to 1, and an unspent one as it
            // staying at 2.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HEXTECH_DUST.get(), 2));

            box.click(player, hatch);
            // Without the research the click must neither form the foundry nor take any dust.
            assertFalse(box.level.getBlockState(hatch).getValue(HexFoundryBlock.FORMED));
            assertEquals(2, player.getMainHandItem().getCount());

            // Only the research changes between the two clicks, so the different outcome is due to
            // it alone.
            Research.research(player, ResearchTopics.HEX_FOUNDRY);
            box.click(player, hatch);
            assertTrue(box.level.getBlockState(hatch).getValue(HexFoundryBlock.FORMED));
            // Forming costs exactly one dust: 2 before, 1 after.
            assertEquals(1, player.getMainHandItem().getCount());
        }
    }
}
