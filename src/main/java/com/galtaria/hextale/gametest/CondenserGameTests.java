/*
 * Game test for the experience condenser. The area around it is cleared first; the test then
 * checks that experience awarded next to the condenser never appears as an orb. It also checks
 * that a sheep killed by a player beside a greedy funnel adds experience to the condenser, and
 * that bottling then costs eleven points. The condenser, chest and funnel share the BASE origin.
 */
package com.galtaria.hextale.gametest;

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
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CondenserGameTests {
    private CondenserGameTests() {}

    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    @HexTest(maxTicks = 40)
    public static void theCondenserDrinksExperience(GameTestHelper helper) {
        // An empty, item-free room with a stone floor around the apparatus.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 3; y++) {
                    helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
                }
            }
        }
        AABB area = new AABB(
                        helper.absolutePos(BASE))
                .inflate(5, 4, 5);
        // Item entities already in the box are discarded, so leftover drops cannot affect what the
        // condenser or funnel receives.
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, area)
                .forEach(Entity::discard);
        helper.setBlock(BASE, ModBlocks.XP_CONDENSER.get());
        XpCondenserBlockEntity condenser =
                helper.getBlockEntity(BASE, XpCondenserBlockEntity.class);
        helper.setBlock(BASE.offset(3, 0, 0), Blocks.CHEST);
        helper.setBlock(BASE.offset(3, 1, 0), ModBlocks.GREEDY_FUNNEL.get());
        // The one-tick delay lets the newly placed blocks and their block entities settle before
        // any experience is released.
        helper.runAfterDelay(1L, () -> {
            Vec3 spot = Vec3.atCenterOf(helper.absolutePos(BASE.offset(2, 0, 0)));
            ExperienceOrb.award(helper.getLevel(), spot, 12);
            // Both checks together show that the condenser took all 12 points before any orb could
            // exist two blocks away.
            helper.assertTrue(helper.getLevel()
                    .getEntitiesOfClass(
                            ExperienceOrb.class,
                            AABB.ofSize(spot, 1.5, 1.5, 1.5))
                    .isEmpty(), "no orb appeared");
            helper.assertValueEqual(condenser.points(), 12, "points in the condenser");

            // A tank of decay essence near the condenser.
            BlockPos jarPos = BASE.offset(-2, 0, -2);
            helper.setBlock(jarPos, ModBlocks.ESSENCE_TANK.get());
            helper.getBlockEntity(jarPos, EssenceTankBlockEntity.class)
                    .tank().set(EssenceMix.pure(Essence.DECAY, 8));
            GreedyFunnelBlockEntity funnel =
                    helper.getBlockEntity(BASE.offset(3, 1, 0), GreedyFunnelBlockEntity.class);
            // A sheep without free will, so it stays where it is spawned.
            Player player =
                    helper.makeMockPlayer(GameType.SURVIVAL);
            // The sheep sits two blocks south of the chest column, near the funnel at BASE plus
            // (3, 1, 0).
            Sheep sheep = helper.spawnWithNoFreeWill(
                    EntityTypes.SHEEP, BASE.offset(3, 0, 2));
            // Dealt by a player so the sheep drops experience; a heavy hit
            // kills it at once.
            sheep.hurtServer(helper.getLevel(),
                    helper.getLevel().damageSources().playerAttack(player), 1000f);
            // Anything above the earlier 12 points had to come from the sheep's drop, and the
            // funnel must be holding none of it.
            helper.assertTrue(condenser.points() > 12, "the funnel poured the sheep's experience into the condenser");
            helper.assertValueEqual(funnel.experience(), 0, "experience left in the funnel's crystal");

            int before = condenser.points();
            helper.assertTrue(condenser.bottle(), "enough for a bottle");
            // For example, with 15 points before, the bottle leaves 4, since it costs 11.
            helper.assertValueEqual(condenser.points(), before - 11,
                    "points after a bottle");

            // Remove the condenser only after every points assertion.
            helper.setBlock(BASE, Blocks.AIR);
            helper.succeed();
        });
    }
}
