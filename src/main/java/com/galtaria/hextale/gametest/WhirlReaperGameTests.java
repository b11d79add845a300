/*
 * Lays out a stone-floored field, plants ripe and young wheat, a melon stem attached to its melon,
 * and sugar cane three high on sand by water, then places a reaper with no air essence. After 60
 * ticks it checks that nothing was taken. It then fills a tank with air essence, wakes the reaper,
 * and polls until the ripe wheat is replanted, drops lie beside each plant, the cane is cut down
 * to its base, and the tank holds less essence. The reaper block entity captured at the start is
 * reused throughout, which works only because the setup helper keeps an existing reaper block.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;

/**
 * The Whirl Reaper: plants grown to maturity are gathered when wind is set spinning, and
 * a still day does nothing.
 */
public final class WhirlReaperGameTests {

    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private WhirlReaperGameTests() {}

    /** Levels a square around the reaper and clears loose items from it. */
    private static void clear(GameTestHelper helper) {
        // A 15 by 15 square: stone one below BASE and air from BASE's level up to five above, so
        // earlier blocks cannot feed or block the plants.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 5; y++) {
                    helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
                }
            }
        }
        AABB area = new AABB(helper.absolutePos(BASE)).inflate(9.0, 6.0, 9.0);
        // Loose items are discarded from a box wider than the cleared square so that stray drops
        // cannot count towards the sums in lying.
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).forEach(Entity::discard);
    }

    private static WhirlReaperBlockEntity reaper(GameTestHelper helper, int wind) {
        // The block is set only when missing, so a second call keeps the block entity, and the
        // reference the test already holds stays valid.
        if (!helper.getBlockState(BASE).is(ModBlocks.WHIRL_REAPER.get())) {
            helper.setBlock(BASE, ModBlocks.WHIRL_REAPER.get());
        }
        // With zero wind no tank is placed at all.
        if (wind > 0) {
            BlockPos jarPos = BASE.offset(-2, 0, -2);
            helper.setBlock(jarPos, ModBlocks.ESSENCE_TANK.get());
            helper.getBlockEntity(jarPos, EssenceTankBlockEntity.class)
                    .tank().set(EssenceMix.pure(Essence.AIR, wind));
        }
        return helper.getBlockEntity(BASE, WhirlReaperBlockEntity.class);
    }

    /**
     * Sums the stack counts of matching item entities in a box 1.5 blocks beyond the block on
     * every side, so two stacks of 1 and 2 slices give 3.
     */
    private static int lying(GameTestHelper helper, Item item, BlockPos around) {
        AABB box = new AABB(helper.absolutePos(around)).inflate(1.5);
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class, box).stream()
                .filter(e -> e.getItem().is(item))
                .mapToInt(e -> e.getItem().getCount())
                .sum();
    }

    /**
     * Covers the 60-tick still wait plus the time the reaper needs once it is woken.
     */
    @HexTest(maxTicks = 400)
    public static void theReaperReapsItsField(GameTestHelper helper) {
        clear(helper);

        // A ripe plant and a young one.
        BlockPos crop = BASE.offset(3, 0, 0);
        BlockPos young = BASE.offset(0, 0, 3);
        helper.setBlock(crop.below(), Blocks.FARMLAND);
        helper.setBlock(young.below(), Blocks.FARMLAND);
        // Age 7 is ripe wheat; the young plant at age 3 must be skipped.
        helper.setBlock(crop, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
        helper.setBlock(young, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 3));

        BlockPos stem = BASE.offset(-3, 0, 2);
        BlockPos melon = stem.east();
        helper.setBlock(stem.below(), Blocks.FARMLAND);
        helper.setBlock(melon.below(), Blocks.DIRT);
        helper.setBlock(melon, Blocks.MELON);
        // The stem faces east, towards the melon placed one block east of it.
        helper.setBlock(stem, Blocks.ATTACHED_MELON_STEM.defaultBlockState()
                .setValue(AttachedStemBlock.FACING, Direction.EAST));

        BlockPos cane = BASE.offset(3, 0, 2);
        helper.setBlock(cane.below(), Blocks.SAND);
        helper.setBlock(cane.below(2), Blocks.STONE);
        helper.setBlock(cane.below(2).east(), Blocks.STONE);
        // Water beside the sand lets the cane stand; stone under both blocks holds them in place.
        helper.setBlock(cane.below().east(), Blocks.WATER);
        for (int dy = 0; dy < 3; dy++) {
            // Cane at the root and at one and two blocks above.
            helper.setBlock(cane.above(dy), Blocks.SUGAR_CANE);
        }

        // A still day: not a thing is taken.
        WhirlReaperBlockEntity reaper = reaper(helper, 0);
        helper.runAfterDelay(60, () -> {
            helper.assertTrue(reaper.becalmed(), "with no wind it knows it is becalmed");
            helper.assertTrue(reaper.pending().isEmpty(), "no whirl left without wind");
            helper.assertBlockProperty(crop, CropBlock.AGE, 7);
            helper.assertBlockPresent(Blocks.SUGAR_CANE, cane.above(2));

            // Wind is set in the jar and the reaper is woken.
            reaper(helper, 4);
            reaper.wake();

            helper.succeedWhen(() -> {
                // The ripe wheat was taken; the young wheat was left alone.
                // Replanted, not ripe: like the young wheat, it may grow during the wait.
                helper.assertTrue(helper.getBlockState(crop).is(Blocks.WHEAT)
                        && helper.getBlockState(crop).getValue(CropBlock.AGE) < 7, "the ripe wheat was replanted");
                helper.assertTrue(lying(helper, Items.WHEAT, crop) >= 1,
                        "the wheat lies where it grew");
                // The young wheat may also grow, so any age from 3 upward passes.
                helper.assertTrue(helper.getBlockState(young).getValue(CropBlock.AGE) >= 3,
                        "the young wheat is left alone");

                // The melon broke into slices where it lay.
                helper.assertBlockPresent(Blocks.AIR, melon);
                // At least three slices must lie within reach of where the melon stood.
                helper.assertTrue(lying(helper, Items.MELON_SLICE, melon) >= 3,
                        "the melon broke into slices where it lay");

                // Only the part its root could take was taken.
                helper.assertBlockPresent(Blocks.SUGAR_CANE, cane);
                helper.assertBlockPresent(Blocks.AIR, cane.above());
                helper.assertTrue(lying(helper, Items.SUGAR_CANE, cane) >= 2,
                        "the cut cane lies beside its root");

                // And the wind paid for it.
                EssenceTankBlockEntity jar = helper.getBlockEntity(
                        BASE.offset(-2, 0, -2), EssenceTankBlockEntity.class);
                // The tank started at 4, so any lower amount shows that essence was used.
                helper.assertTrue(jar.tank().amount() < 4, "the whirls drank wind from the jar");
            });
        });
    }
}
