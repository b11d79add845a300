/*
 * Checks that a greedy funnel on top of a chest catches a dying sheep's drops and experience only
 * when decay essence is near it. clear builds a stone floor with open air around BASE and removes
 * loose items. The test then kills one sheep with no decay around and expects its drops on the
 * ground. Next it fills a nearby essence tank with decay, kills a second sheep and expects the
 * ground empty, items in the chest and no orbs. All helpers work from BASE and search the same box
 * around it.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * The funnel opens on decay, swallows what dies near it, and sends the items to the chest and
 * the experience to its crystal.
 */
public final class FunnelGameTests {

    /**
     * Test-relative anchor that clear, loose and sheep all offset from, so moving it moves the
     * whole setup together.
     */
    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private FunnelGameTests() {}

    /** A stone floor, open air above it, and no loose items lying around. */
    private static void clear(GameTestHelper helper) {
        // Covers the 11 by 11 square from -5 to 5 around BASE: stone one block below and five
        // layers of air (y 0 to 4) above.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 4; y++) {
                    helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
                }
            }
        }
        // Removes items already present so the later emptiness checks count only drops from the
        // sheep.
        loose(helper).forEach(Entity::discard);
    }

    private static List<ItemEntity> loose(GameTestHelper helper) {
        // The block at BASE grown by 6, 5 and 6, which reaches one block past the cleared square
        // on each side; the orb check further down builds the same box.
        AABB area = new AABB(helper.absolutePos(BASE)).inflate(6, 5, 6);
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class, area);
    }

    private static int stored(ChestBlockEntity chest) {
        int count = 0;
        // Sums stack sizes over every slot, so one wool plus one mutton in two slots gives 2.
        for (int i = 0; i < chest.getContainerSize(); i++) count += chest.getItem(i).getCount();
        return count;
    }

    private static Sheep sheep(GameTestHelper helper) {
        // Spawns at BASE offset (3, 0, 1), inside the cleared air on the floor, and the sheep does
        // not wander before it is killed.
        return helper.spawnWithNoFreeWill(EntityTypes.SHEEP, BASE.offset(3, 0, 1));
    }

    /** A sheep dies near the funnel. With decay in a nearby jar its drops go into the chest and
     * its experience into the crystal; without it the drops stay where they land. */
    @HexTest(maxTicks = 200)
    public static void theFunnelSwallowsDeaths(GameTestHelper helper) {
        clear(helper);
        helper.setBlock(BASE, Blocks.CHEST);
        helper.setBlock(BASE.above(), ModBlocks.GREEDY_FUNNEL.get());
        GreedyFunnelBlockEntity funnel = helper.getBlockEntity(BASE.above(), GreedyFunnelBlockEntity.class);
        ChestBlockEntity chest = helper.getBlockEntity(BASE, ChestBlockEntity.class);

        // All checks run once, two ticks after setup, instead of being polled each tick.
        helper.runAfterDelay(2, () -> {
            // No decay: nothing is caught.
            sheep(helper).kill(helper.getLevel());
            helper.assertTrue(funnel.hungry(), "with no decay nearby the funnel is hungry");
            helper.assertTrue(!loose(helper).isEmpty(), "a hungry funnel lets the drops fall");
            helper.assertValueEqual(stored(chest), 0, "items in the chest");

            // Removes the first sheep's drops so the emptiness check below concerns only the
            // second kill.
            loose(helper).forEach(Entity::discard);
            // Feed it with decay and kill another sheep.
            BlockPos jarPos = BASE.offset(-2, 0, -2);
            helper.setBlock(jarPos, ModBlocks.ESSENCE_TANK.get());
            helper.getBlockEntity(jarPos, EssenceTankBlockEntity.class).tank()
                    .set(com.galtaria.hextale.essence.EssenceMix.pure(com.galtaria.hextale.rune.Essence.DECAY, 8));
            // The kill is credited to a mock survival player because mobs drop experience only
            // when a player killed them.
            Player player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
            Sheep second = sheep(helper);
            // 1000 damage is far more than a sheep's health, so it dies from one hit.
            second.hurtServer(helper.getLevel(),
                    helper.getLevel().damageSources().playerAttack(player), 1000);

            helper.assertTrue(second.isDeadOrDying(), "the sheep is dead");
            helper.assertTrue(!funnel.hungry(), "fed with decay");
            helper.assertTrue(loose(helper).isEmpty(), "nothing lies on the ground");
            helper.assertTrue(stored(chest) >= 2, "wool and mutton went into the chest");
            // Passes if the funnel still holds experience or if a condenser index covers the
            // crystal position derived from the funnel's position.
            helper.assertTrue(funnel.experience() > 0
                            || XpCondenserBlockEntity.INDEX.covering(helper.getLevel(),
                            GreedyFunnelBlockEntity.crystal(funnel.getBlockPos())) != null,
                    "the experience went into the crystal");
            AABB area = new AABB(helper.absolutePos(BASE)).inflate(6, 5, 6);
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(ExperienceOrb.class, area).isEmpty(),
                    "no orbs were spawned");
            helper.succeed();
        });
    }
}
