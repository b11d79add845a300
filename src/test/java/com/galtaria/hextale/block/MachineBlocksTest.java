/*
 * Exercises each machine block through a sandbox and a mock player, the way the game would. Blocks
 * are placed by using their item on a face, used by clicking with what is in hand, and broken
 * through the player's game mode. Timed work is advanced by ticking the server. Each test builds
 * its own corner, so blocks, drops and players do not carry from one test into the next.
 */
package com.galtaria.hextale.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The machine blocks as players place, use and break them. */
class MachineBlocksTest {

    @Test
    void tablesArePlacedAndBrokenAsOne() {
        // Both tables share the same two-part behaviour, so one body checks each in turn. Each
        // table gets a fresh sandbox, which keeps the first table's blocks and drops out of the
        // second's checks.
        for (Block table : List.of(ModBlocks.RESEARCH_TABLE.get(), ModBlocks.LAB_BENCH.get())) {
            try (Sandbox box = new Sandbox()) {
                ServerPlayer player = box.player(GameType.CREATIVE);
                // The table faces opposite to where the player looks. The side half's direction is
                // derived from that facing, so the blocker and the checks below land on the spot
                // the side half would take.
                Direction facing = player.getDirection().getOpposite(), toSide = TablePart.MAIN.toOther(facing);
                // Without room for the side half nothing is placed.
                BlockPos blocked = box.at(3, 0, 3);
                // Stone on the side spot leaves room for the main half only.
                box.level.setBlock(blocked.relative(toSide), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                ItemStack item = new ItemStack(table);
                // The click is on the top of the block under blocked, so the main half would go at
                // blocked itself.
                assertEquals(InteractionResult.FAIL, box.useOn(player, item, blocked.below(), Direction.UP));
                assertTrue(box.level.getBlockState(blocked).isAir());
                // With room it faces the player, its side half beside the main one.
                box.useOn(player, item, box.at(3, -1, 0), Direction.UP);
                BlockPos main = box.at(3, 0, 0), side = main.relative(toSide);
                BlockState sideState = box.level.getBlockState(side);
                assertTrue(sideState.is(table) && sideState.getValue(HorizontalDirectionalBlock.FACING) == facing);
                // Only the main half carries a block entity; the side half is a plain state of the
                // same block.
                assertNotNull(box.level.getBlockEntity(main));
                assertNull(box.level.getBlockEntity(side));
                // A creative player breaking the side half takes the whole table, and nothing drops.
                player.gameMode.destroyBlock(side);
                // Breaking the side half also clears the main half.
                assertTrue(box.level.getBlockState(main).isAir());
                assertTrue(box.entities(ItemEntity.class).isEmpty());
            }
        }
    }

    @Test
    void theAlembicIsLitByTheHeatBelow() {
        try (Sandbox box = new Sandbox()) {
            BlockPos below = box.set(2, 0, 0, Blocks.MAGMA_BLOCK);
            // The alembic goes on top of the magma block, so its LIT state is read one block
            // above.
            box.useOn(box.player(GameType.CREATIVE), new ItemStack(ModItems.ALEMBIC.get()), below, Direction.UP);
            assertTrue(box.level.getBlockState(below.above()).getValue(AlembicBlock.LIT));
            // Setting the block below updates its neighbours, and the alembic drops LIT without
            // any tick. Putting magma back lights it again.
            box.set(2, 0, 0, Blocks.STONE);
            assertFalse(box.level.getBlockState(below.above()).getValue(AlembicBlock.LIT));
            box.set(2, 0, 0, Blocks.MAGMA_BLOCK);
            assertTrue(box.level.getBlockState(below.above()).getValue(AlembicBlock.LIT));
        }
    }

    @Test
    void aPumpWorksOnlyInTheWaterItWasPlacedIn() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.CREATIVE);
            // Two pumps piping up into alembics' backs: one placed into water, one on dry ground.
            box.set(2, 0, 1, Blocks.WATER);
            // This pump is used on the water block itself, so it takes that spot and keeps the
            // water. The next pump is used on the stone floor, so it stands dry at y 0.
            box.useOn(player, new ItemStack(ModItems.PUMP.get()), box.at(2, 0, 1), Direction.UP);
            box.useOn(player, new ItemStack(ModItems.PUMP.get()), box.at(4, -1, 1), Direction.UP);
            assertTrue(box.level.getBlockState(box.at(2, 0, 1)).getValue(PumpBlock.WATERLOGGED));
            assertFalse(box.level.getBlockState(box.at(4, 0, 1)).getValue(PumpBlock.WATERLOGGED));
            AlembicBlockEntity[] alembics = new AlembicBlockEntity[2];
            for (int i = 0; i < 2; i++) {
                // For i = 0 and 1 this gives x = 2 and x = 4, matching the two pumps. Each pipe
                // sits on its pump, and each alembic is one step toward z = 0 from its pipe.
                box.set(2 + 2 * i, 1, 1, ModBlocks.BRASS_PIPE.get());
                alembics[i] = box.entity(box.set(2 + 2 * i, 1, 0, ModBlocks.ALEMBIC.get()));
            }
            // Two strokes give the wet pump time to deliver, while the dry pump must still have
            // given nothing.
            box.tick(2 * PumpBlockEntity.STROKE_TICKS);
            assertTrue(alembics[0].water() > 0);
            assertEquals(0, alembics[1].water());
        }
    }

    @Test
    void chalkMarksQuickenTheAltarUpToACap() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            ItemStack chalk = new ItemStack(ModItems.RUNE_CHALK.get());
            // Drawn on the floor, a mark wears the chalk; one drawn on a mark is refused.
            assertEquals(InteractionResult.SUCCESS, box.useOn(player, chalk, box.at(1, -1, 0), Direction.UP));
            assertTrue(box.level.getBlockState(box.at(1, 0, 0)).is(ModBlocks.CHALK_MARK.get()));
            assertEquals(InteractionResult.FAIL, box.useOn(player, chalk, box.at(1, 0, 0), Direction.UP));
            assertEquals(1, chalk.getDamageValue());
            // Thirteen marks around the altar would give 0.52; the speed stops at 0.5.
            for (int i = 0; i < 12; i++) box.set(i % 6 - 3, 0, 1 + i / 6, ModBlocks.CHALK_MARK.get());
            assertEquals(ChalkMarkBlock.MAX_SPEED, ChalkMarkBlock.speed(box.level, box.origin));
            // With its floor gone, a mark is wiped away.
            box.set(1, -1, 0, Blocks.AIR);
            assertTrue(box.level.getBlockState(box.at(1, 0, 0)).isAir());
        }
    }

    @Test
    void theCondenserFillsBottlesAndGivesItsExperienceBack() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos at = box.set(2, 0, 0, ModBlocks.XP_CONDENSER.get());
            XpCondenserBlockEntity condenser = box.entity(at);
            // Ten points are not enough for a bottle; the twenty added later bring the total to
            // thirty.
            condenser.fill(box.level, 10, Vec3.atCenterOf(at));
            // Short of a bottle's worth a bottle is refused; with enough, one of two is filled.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 2));
            assertEquals(InteractionResult.FAIL, box.click(player, at));
            condenser.fill(box.level, 20, Vec3.atCenterOf(at));
            assertEquals(InteractionResult.SUCCESS, box.click(player, at));
            assertEquals(1, player.getMainHandItem().getCount());
            assertTrue(player.getInventory().contains(new ItemStack(Items.EXPERIENCE_BOTTLE)));
            // Thirty points less one bottle's cost remain. One of the two bottles stays in hand,
            // and the filled one goes into the inventory.
            assertEquals(30 - XpCondenserBlockEntity.BOTTLE_COST, condenser.points());
            // An empty hand draws up to the player's next level; sneaking, everything.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // The amount needed is read while the player is at level 0, before the click changes
            // it. The condenser then drains exactly that much, which raises the player to level 1.
            int next = player.getXpNeededForNextLevel();
            box.click(player, at);
            assertEquals(1, player.experienceLevel);
            assertEquals(30 - XpCondenserBlockEntity.BOTTLE_COST - next, condenser.points());
            player.setShiftKeyDown(true);
            // Sneaking drains the rest into the player. The player's total experience then equals
            // everything the condenser held after the bottle was filled: 30 minus the bottle's
            // cost.
            box.click(player, at);
            assertEquals(0, condenser.points());
            assertEquals(30 - XpCondenserBlockEntity.BOTTLE_COST, player.totalExperience);
        }
    }

    @Test
    void aPedestalTakesOneFromTheHandAndGivesItBack() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos at = box.set(2, 0, 0, ModBlocks.PEDESTAL.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 3));
            // From a stack of three, one diamond goes onto the pedestal, leaving two in hand.
            box.click(player, at);
            assertEquals(2, player.getMainHandItem().getCount());
            assertTrue(box.<PedestalBlockEntity>entity(at).item().is(Items.DIAMOND));
            // Occupied, it hands its item back rather than taking another.
            box.click(player, at);
            assertEquals(3, player.getMainHandItem().getCount());
            assertTrue(box.<PedestalBlockEntity>entity(at).item().isEmpty());
        }
    }

    @Test
    void theAxolotlTankTakesItsAxolotlFromTheBucketAndGivesItBack() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos at = box.set(2, 0, 0, ModBlocks.AXOLOTL_TANK.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AXOLOTL_BUCKET));
            // Emptying the axolotl into the tank leaves a water bucket in hand.
            assertEquals(InteractionResult.SUCCESS, box.click(player, at));
            assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET));
            // One axolotl to a tank.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AXOLOTL_BUCKET));
            // A second axolotl bucket is refused because the tank already holds one.
            assertEquals(InteractionResult.FAIL, box.click(player, at));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
            // An empty bucket takes the axolotl back out, after which the tank reports none.
            assertEquals(InteractionResult.SUCCESS, box.click(player, at));
            assertTrue(player.getMainHandItem().is(Items.AXOLOTL_BUCKET));
            assertFalse(box.<AxolotlTankBlockEntity>entity(at).hasAxolotl());
        }
    }
}
