package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.HexSawmillBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.farm.Felling;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.AABB;

/**
 * The hex sawmill: it cuts grown trees and leaves built ones standing, and a tree cut where it grew
 * plants again.
 */
public final class SawmillGameTests {

    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private SawmillGameTests() {
    }

    private static void clear(GameTestHelper helper) {
        // 13 by 13 and eight high: covers both oaks with their leaves and the two-by-two trunk.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 7; y++) {
                    helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
                }
            }
        }
        // And nothing lying around from the last run, so the counts below mean this run.
        var area = new AABB(helper.absolutePos(BASE)).inflate(8, 8, 8);
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).forEach(Entity::discard);
    }

    /** A four-tall oak: logs up the middle, leaves around the top; {@code placed} makes the leaves persistent. */
    private static void oak(GameTestHelper helper, BlockPos foot, boolean placed) {
        helper.setBlock(foot.below(), Blocks.DIRT);
        for (int dy = 0; dy < 4; dy++) {
            helper.setBlock(foot.above(dy), Blocks.OAK_LOG);
        }
        for (int dy = 2; dy <= 3; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Skips the trunk column, which already holds logs.
                    if (dx != 0 || dz != 0) {
                        // The only difference between a grown oak and a built one is this flag.
                        helper.setBlock(foot.offset(dx, dy, dz), Blocks.OAK_LEAVES.defaultBlockState()
                                .setValue(LeavesBlock.PERSISTENT, placed));
                    }
                }
            }
        }
        helper.setBlock(foot.above(4), Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, placed));
    }

    private static int lying(GameTestHelper helper, Item item, BlockPos around) {
        // Two blocks out from the foot, and it sums stack counts, not entities.
        var box = new AABB(helper.absolutePos(around)).inflate(2);
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class, box).stream()
                .filter(e -> e.getItem().is(item))
                .mapToInt(e -> e.getItem().getCount())
                .sum();
    }

    /** Only the grown tree is cut; the built one beside it stands. */
    @HexTest(maxTicks = 300)
    public static void theSawmillFellsGrownTreesOnly(GameTestHelper helper) {
        clear(helper);
        BlockPos tree = BASE.offset(3, 0, 1);
        BlockPos build = BASE.offset(-3, 0, 1);
        oak(helper, tree, false);
        oak(helper, build, true);

        BlockPos jarPos = BASE.offset(0, 0, -3);
        helper.setBlock(jarPos, ModBlocks.ESSENCE_TANK.get());
        // Four air essence; the test passes only once some of it is gone.
        helper.getBlockEntity(jarPos, EssenceTankBlockEntity.class).tank().set(EssenceMix.pure(Essence.AIR, 4));
        // The mill is placed last, so both oaks and the filled tank already stand when it comes.
        helper.setBlock(BASE, ModBlocks.HEX_SAWMILL.get());

        // Retried every tick up to 300, since felling takes time and ends with the logs landing.
        helper.succeedWhen(() -> {
            for (int dy = 0; dy < 4; dy++) {
                helper.assertBlockNotPresent(Blocks.OAK_LOG, tree.above(dy));
            }
            helper.assertBlockNotPresent(Blocks.OAK_LEAVES, tree.above(4));
            // At least the four trunk logs; more is allowed.
            helper.assertTrue(lying(helper, Items.OAK_LOG, tree) >= 4, "the logs lie at the foot");

            // Where hands built, nothing was cut.
            helper.assertBlockPresent(Blocks.OAK_LOG, build.above(3));
            helper.assertBlockPresent(Blocks.OAK_LEAVES, build.above(4));

            // Fully felled: nothing is left pending at the mill.
            helper.assertTrue(helper.getBlockEntity(BASE, HexSawmillBlockEntity.class).pending().isEmpty(),
                    "the tree has landed");
            helper.assertTrue(helper.getBlockEntity(jarPos, EssenceTankBlockEntity.class).tank().amount() < 4,
                    "the saw drank wind");
        });
    }

    /** The tree that was cut plants itself: a sapling where the log stood, and where four trunks
     *  stood, four saplings. */
    @HexTest
    public static void felledTreesArePlantedBack(GameTestHelper helper) {
        clear(helper);
        BlockPos foot = BASE.offset(2, 0, 2);
        // Something for the sapling to stand on.
        helper.setBlock(foot.below(), Blocks.GRASS_BLOCK);

        // Mutable, because replant takes the saplings it plants out of this list.
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Items.OAK_LOG, 5),
                new ItemStack(Items.OAK_SAPLING, 2)));
        // One foot and two saplings: one planted, one left, e.g. 2 - 1 = 1.
        int planted = Felling.replant(helper.getLevel(), helper.absolutePos(foot),
                List.of(helper.absolutePos(foot)), drops);

        helper.assertTrue(planted == 1, "one sapling planted");
        helper.assertBlockPresent(Blocks.OAK_SAPLING, foot);
        helper.assertTrue(drops.stream().filter(s -> s.is(Items.OAK_SAPLING)).mapToInt(ItemStack::getCount).sum() == 1,
                "one sapling left");

        // The four-seed case: a two-by-two trunk leaves four saplings behind and asks for four.
        BlockPos big = BASE.offset(-3, 0, -3);
        List<BlockPos> feet = new ArrayList<>();
        // The four feet of a two-by-two trunk, each over dirt.
        for (BlockPos at : List.of(big, big.east(), big.south(), big.south().east())) {
            helper.setBlock(at.below(), Blocks.DIRT);
            feet.add(helper.absolutePos(at));
        }
        // Exactly four saplings, so all must be used.
        List<ItemStack> darkDrops = new ArrayList<>(List.of(new ItemStack(Items.DARK_OAK_SAPLING, 4)));
        helper.assertTrue(Felling.replant(helper.getLevel(), feet.getFirst(), feet, darkDrops) == 4,
                "four saplings for a big tree");
        // The far corner proves all four feet were planted, not only the first.
        helper.assertBlockPresent(Blocks.DARK_OAK_SAPLING, big.south().east());
        helper.succeed();
    }
}
