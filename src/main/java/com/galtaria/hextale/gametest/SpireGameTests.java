/*
 * Game tests for the Arc Spire, which stays uncharged and harmless until a Spark jar sits near it
 * and it is woken. Then it must kill a hostile spider and spare a cow. The kill's experience must
 * then be found either in a Greedy Funnel over a chest or with a condenser that covers the
 * funnel's crystal.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.ArcSpireBlockEntity;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * The Arc Spire: once fed Spark it strikes hostiles and spares the rest, and a
 * Greedy Funnel nearby banks the slain mob's experience.
 */
public final class SpireGameTests {
    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private SpireGameTests() {
    }

    /**
     * Clears an 11 by 11 area around BASE: a stone floor one block below it and five layers of air
     * above. Item entities in a box inflated by 6, 5 and 6 around BASE are then discarded, so
     * nothing left from earlier stays behind.
     */
    private static void clear(GameTestHelper helper) {
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 4; y++) helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
            }
        }
        AABB area = new AABB(helper.absolutePos(BASE)).inflate(6, 5, 6);
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).forEach(Entity::discard);
    }

    /**
     * Places an essence tank at the position and fills it with a single essence; the tests use it
     * to put essence near the spire or vent.
     */
    private static void jar(GameTestHelper helper, BlockPos at, Essence essence, int amount) {
        helper.setBlock(at, ModBlocks.ESSENCE_TANK.get());
        helper.getBlockEntity(at, EssenceTankBlockEntity.class).tank().set(EssenceMix.pure(essence, amount));
    }

    @HexTest(maxTicks = 300)
    public static void theSpireStrikesTheHostile(GameTestHelper helper) {
        // clear runs first, so the jars and mobs placed below start on an empty stone floor.
        clear(helper);
        helper.setBlock(BASE, ModBlocks.ARC_SPIRE.get());
        helper.setBlock(BASE.offset(3, 0, 0), Blocks.CHEST);
        helper.setBlock(BASE.offset(3, 1, 0), ModBlocks.GREEDY_FUNNEL.get());
        jar(helper, BASE.offset(-2, 0, 2), Essence.DECAY, 8);
        ArcSpireBlockEntity spire = helper.getBlockEntity(BASE, ArcSpireBlockEntity.class);
        GreedyFunnelBlockEntity funnel = helper.getBlockEntity(BASE.offset(3, 1, 0), GreedyFunnelBlockEntity.class);

        Spider spider = helper.spawnWithNoFreeWill(EntityTypes.SPIDER, BASE.offset(2, 0, 2));
        // The spider is set to 10 health so the arcs can kill it within the test's time.
        spider.setHealth(10.0f);
        Cow cow = helper.spawnWithNoFreeWill(EntityTypes.COW, BASE.offset(-2, 0, 0));

        // At tick 30 no Spark jar is near yet, so the spire must still be uncharged and the spider
        // unharmed.
        helper.runAfterDelay(30, () -> {
            // No Spark: no charge, no arcs.
            helper.assertTrue(spire.uncharged(), "with no spark nearby the spire is uncharged");
            helper.assertTrue(spider.isAlive(), "no arcs without spark");
            // Give it Spark and wake it.
            jar(helper, BASE.offset(-2, 0, -2), Essence.SPARK, 8);
            // The spider must still be alive now, so the Spark jar is placed and the spire woken
            // here, after the no-spark check.
            spire.wake();
        });

        // Tick 120 leaves 90 ticks after the wake for the strike; a failed assertion here fails
        // the test, because runAfterDelay does not retry.
        helper.runAfterDelay(120, () -> {
            helper.assertTrue(!spider.isAlive(), "the arcs felled the spider");
            helper.assertTrue(cow.isAlive(), "the cow is spared");
            // The kill's experience is either in the funnel or with a condenser
            // covering the funnel's crystal.
            boolean condenser = XpCondenserBlockEntity.INDEX.covering(
                    helper.getLevel(), GreedyFunnelBlockEntity.crystal(funnel.getBlockPos())) != null;
            // Passes when the funnel holds experience, or when a condenser's index reports one
            // covering the funnel's crystal position.
            helper.assertTrue(funnel.experience() > 0 || condenser,
                    "the spider's experience was a player's kill's, in the funnel");
            helper.succeed();
        });
    }
}
