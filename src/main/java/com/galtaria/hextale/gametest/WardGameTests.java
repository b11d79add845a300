/*
 * Places a Field Ward block, waits one tick, then posts spawn placement checks and a farmland
 * trample event straight onto the NeoForge event bus. It asserts that a natural zombie close to
 * the ward is refused, that a farther one, a spawner's zombie and a cow are left at the default
 * result, and that the trample event comes back cancelled.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The Field Ward garrisons its ground. */
public final class WardGameTests {

    /**
     * Relative to the test structure, like every offset built from it below.
     */
    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private WardGameTests() {}

    /** Posts a spawn placement check at the given spot and returns its outcome. */
    private static MobSpawnEvent.SpawnPlacementCheck.Result check(GameTestHelper helper, BlockPos at,
            EntitySpawnReason reason, EntityType<?> type) {
        MobSpawnEvent.SpawnPlacementCheck event = new MobSpawnEvent.SpawnPlacementCheck(
                type,
                helper.getLevel(), reason, helper.absolutePos(at), helper.getLevel().getRandom(), true);
        // post runs the listeners before it returns, so the result can be read straight
        // afterwards.
        NeoForge.EVENT_BUS.post(event);
        // DEFAULT means no listener changed the outcome, and FAIL means one refused the spawn.
        return event.getResult();
    }

    /** A natural zombie over ward ground is refused; a spawner's is trusted, and a cow is nobody's business. */
    @HexTest(maxTicks = 20)
    public static void theWardForbidsNaturalMonsters(GameTestHelper helper) {
        helper.setBlock(BASE, ModBlocks.FIELD_WARD.get());
        // The checks run in a task one tick after the ward is set, and must finish within the
        // 20-tick limit.
        helper.runAfterDelay(1, () -> {
            MobSpawnEvent.SpawnPlacementCheck.Result failed = MobSpawnEvent.SpawnPlacementCheck.Result.FAIL;
            MobSpawnEvent.SpawnPlacementCheck.Result untouched = MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT;
            // The ward's reach has to cover this spot, 10 east and 5 south, but not the spot 19
            // east in the next check.
            helper.assertValueEqual(check(helper, BASE.offset(10, 0, 5), EntitySpawnReason.NATURAL, EntityTypes.ZOMBIE),
                    failed, "a zombie spawning in the ward's watch");
            helper.assertValueEqual(check(helper, BASE.offset(19, 0, 0), EntitySpawnReason.NATURAL, EntityTypes.ZOMBIE),
                    untouched, "a zombie spawning outside the watch");
            // Same creature type as the refused case; only the spawn reason and spot differ.
            helper.assertValueEqual(check(helper, BASE.offset(3, 0, 0), EntitySpawnReason.SPAWNER, EntityTypes.ZOMBIE),
                    untouched, "a spawner's zombie");
            helper.assertValueEqual(check(helper, BASE.offset(3, 0, 0), EntitySpawnReason.NATURAL, EntityTypes.COW),
                    untouched, "a cow spawning in the watch");

            // Farmland under the watch is not trampled.
            BlockEvent.FarmlandTrampleEvent trample =
                    new BlockEvent.FarmlandTrampleEvent(
                            helper.getLevel(), helper.absolutePos(BASE.offset(2, 0, 0)),
                            Blocks.FARMLAND.defaultBlockState(), 1.5,
                            helper.makeMockPlayer(GameType.SURVIVAL));
            // The event carries a farmland state, but no farmland block is placed, so the outcome
            // comes from the listeners' view of the event alone.
            NeoForge.EVENT_BUS.post(trample);
            helper.assertTrue(trample.isCanceled(), "farmland in the watch is not trampled");
            // Called inside the task, so the test passes only after every assertion above it has
            // run.
            helper.succeed();
        });
    }
}
