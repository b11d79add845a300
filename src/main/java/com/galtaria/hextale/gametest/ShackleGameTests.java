/*
 * A single timed game test checks rune shackles on a cow standing on the plate. It clears a stone
 * floor, places the plate and a tank of shadow essence, and spawns the cow above it. Scheduled
 * callbacks then run in order: at tick 30 the hold is checked and the first blow lands, at 60 a
 * second blow lands and the damage is checked, at 90 the cow's position is checked and the plate
 * removed, and at 140 the hold must be gone. One-element arrays carry the recorded position and
 * health between these callbacks, because lambdas can only capture effectively final locals.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.RuneShacklesBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModAttachments;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Rune shackles: the plate holds a creature on it, blows still reach the held one, and the hold
 * runs out once the plate is gone.
 */
public final class ShackleGameTests {

    /**
     * Anchor for the plate, one block above the structure corner.
     */
    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private ShackleGameTests() {
    }

    /** The creature is held, the blows are felt, and the grip lets go with the plate. */
    @HexTest(maxTicks = 200)
    public static void theShacklesHoldACreature(GameTestHelper helper) {
        // A 7 by 7 stone floor with four layers of air above, so nothing left from other tests
        // touches the cow.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 3; y++) {
                    helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
                }
            }
        }
        helper.setBlock(BASE, ModBlocks.RUNE_SHACKLES.get());
        // The plate must still allow a zombie to spawn on it.
        helper.assertTrue(
                helper.getBlockState(BASE).isValidSpawn(
                        helper.getLevel(), helper.absolutePos(BASE), EntityTypes.ZOMBIE),
                "a zombie may spawn on the shackles");

        // A shadow essence tank two blocks away on each horizontal axis.
        BlockPos jarPos = BASE.offset(-2, 0, -2);
        helper.setBlock(jarPos, ModBlocks.ESSENCE_TANK.get());
        helper.getBlockEntity(jarPos, EssenceTankBlockEntity.class)
                .tank().set(EssenceMix.pure(Essence.SHADOW, 8));

        RuneShacklesBlockEntity plate = helper.getBlockEntity(BASE, RuneShacklesBlockEntity.class);
        // The spawn position is relative to the structure, so the cow lands centred over the
        // plate.
        Cow cow = helper.spawn(EntityTypes.COW, new Vec3(1.5, 2, 1.5));

        Vec3[] at = new Vec3[1];
        float[] health = new float[1];

        // By tick 30 the plate must have attached exactly one hold. The position and health
        // recorded here are the baselines for later checks.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(cow.hasData(ModAttachments.SHACKLE), "the plate took hold of the cow");
            helper.assertValueEqual(plate.held().length, 1, "creatures held");
            at[0] = cow.position();
            health[0] = cow.getHealth();

            // The first of two 2-point generic hits; the second comes 30 ticks later.
            cow.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 2.0f);
        });
        helper.runAfterDelay(60, () -> {
            // A second blow; both together must have hurt the held cow.
            cow.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 2.0f);
            // Both hits must count: from 10 health, at most 6.01 may remain, with 0.01 as float
            // slack. The message prints cooldown, hold and position to show why a blow did not
            // land.
            helper.assertTrue(cow.getHealth() <= health[0] - 4.0f + 0.01f,
                    "both blows hurt the held cow (" + health[0] + " -> " + cow.getHealth()
                            + ", cooldown " + cow.damageCooldownTime
                            + ", held " + cow.hasData(ModAttachments.SHACKLE)
                            + ", at " + cow.position() + ")");
        });
        helper.runAfterDelay(90, () -> {
            // It stands where it was when first checked.
            helper.assertTrue(cow.position().distanceTo(at[0]) < 0.01, "a held cow does not move");
            // Removing the plate starts the wait for the hold to lapse.
            helper.setBlock(BASE, Blocks.AIR);
        });
        helper.runAfterDelay(140, () -> {
            // 50 ticks after the plate was removed, the attachment must be gone.
            helper.assertTrue(!cow.hasData(ModAttachments.SHACKLE),
                    "with the plate gone the hold ran out");
            helper.succeed();
        });
    }
}
