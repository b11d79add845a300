/*
 * Game test that sets a creative essence tank among a greedy funnel, arc spire, rune shackles and
 * miasma vent, then checks that each acts with no other supply. It clears a stone floor, places
 * the blocks and fetches their block entities. Five ticks later it kills a sheep and checks the
 * funnel at once. It then spawns a spider by the spire, a cow above the shackles and a weak spider
 * above the vent, wakes the spire, and checks all three 110 ticks later.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.ArcSpireBlockEntity;
import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.block.MiasmaVentBlockEntity;
import com.galtaria.hextale.block.RuneShacklesBlockEntity;
import com.galtaria.hextale.registry.ModAttachments;
import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

/**
 * Runs real machines off the creative jar, no materials spent.
 */
public final class CreativeJarGameTests {
    /**
     * Every block and spawn is placed as an offset from this relative base; the floor lies at y
     * offset -1.
     */
    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private CreativeJarGameTests() {}

    @HexTest(maxTicks = 200)
    public static void creativeJarFeedsTheFarm(GameTestHelper helper) {
        // A stone floor with clear air above it.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 4; y++) helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
            }
        }
        helper.setBlock(BASE.offset(-2, 0, -2), ModBlocks.CREATIVE_ESSENCE_TANK.get());
        helper.setBlock(BASE, Blocks.CHEST);
        // The funnel sits directly on the chest at BASE.
        helper.setBlock(BASE.above(), ModBlocks.GREEDY_FUNNEL.get());
        helper.setBlock(BASE.offset(3, 0, -3), ModBlocks.ARC_SPIRE.get());
        helper.setBlock(BASE.offset(-3, 0, 3), ModBlocks.RUNE_SHACKLES.get());
        helper.setBlock(BASE.offset(-3, 0, -1), ModBlocks.MIASMA_VENT.get());

        MiasmaVentBlockEntity vent = helper.getBlockEntity(BASE.offset(-3, 0, -1), MiasmaVentBlockEntity.class);
        GreedyFunnelBlockEntity funnel = helper.getBlockEntity(BASE.above(), GreedyFunnelBlockEntity.class);
        ArcSpireBlockEntity spire = helper.getBlockEntity(BASE.offset(3, 0, -3), ArcSpireBlockEntity.class);
        RuneShacklesBlockEntity plate = helper.getBlockEntity(BASE.offset(-3, 0, 3), RuneShacklesBlockEntity.class);

        // Spawning waits five ticks after the blocks are placed.
        helper.runAfterDelay(5L, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            var sheep = helper.spawnWithNoFreeWill(net.minecraft.world.entity.EntityTypes.SHEEP,
                    BASE.offset(2, 0, 2));
            // 1000 damage from a player attack kills the sheep outright; the funnel is checked in
            // the same tick, right after the kill.
            sheep.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1000F);
            helper.assertTrue(!funnel.hungry() && funnel.charges() > 0,
                    "the funnel fed on the creative jar (hungry " + funnel.hungry() + ")");

            var spider = helper.spawnWithNoFreeWill(net.minecraft.world.entity.EntityTypes.SPIDER,
                    BASE.offset(3, 0, -1));
            // This spider stands two blocks south of the spire, at offset (3, 0, -1) against the
            // spire's (3, 0, -3), with health 10.
            spider.setHealth(10F);
            // A cow above the shackles.
            var held = helper.spawn(net.minecraft.world.entity.EntityTypes.COW,
                    new net.minecraft.world.phys.Vec3(-1.5, 2, 4.5));
            // A weak spider above the vent.
            var trapped = helper.spawnWithNoFreeWill(net.minecraft.world.entity.EntityTypes.SPIDER,
                    BASE.offset(-3, 1, -1));
            trapped.setHealth(2F);
            spire.wake();
            // The final checks fall at tick 115, inside the 200-tick limit.
            helper.runAfterDelay(110L, () -> {
                helper.assertTrue(!spider.isAlive(),
                        "the spire struck with spark from the creative jar (uncharged " + spire.uncharged() + ")");
                // Holding the cow shows up as the SHACKLE data attachment on it.
                helper.assertTrue(held.hasData(ModAttachments.SHACKLE),
                        "the shackles hold with shadow from the creative jar (dark "
                                + plate.dark() + ", held " + plate.held().length + ")");
                helper.assertTrue(!trapped.isAlive() && !vent.dry(),
                        "the vent breathes the creative jar's murk");
                helper.succeed();
            });
        });
    }
}
