/*
 * Tests the farm rules directly against a sandbox world: which trunks Felling.find accepts as
 * trees, how Reaping handles a sugar cane column and its drops, how much experience an XP
 * condenser absorbs, and whether rune shackles hold a creature. Each test builds blocks through
 * the sandbox, calls the rule or ticks the world, and checks block states, entity lists or totals.
 * The spawn helper creates a zombie-type mob and adds it at a block's bottom centre.
 */
package com.galtaria.hextale.farm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.rune.Essence;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** What the farm machines take: grown trees, ripe columns, the experience that fits, and held creatures. */
class FarmRulesTest {

    @Test
    void onlyALeafyTrunkOnDirtIsATree() {
        try (Sandbox box = new Sandbox()) {
            // foot is the lowest log, and every find call starts from it.
            BlockPos foot = box.at(0, 0, 0);
            box.set(0, -1, 0, Blocks.DIRT);
            // A four-log trunk at y 0 to 3, on the dirt at y -1.
            for (int y = 0; y < 4; y++) box.set(0, y, 0, Blocks.OAK_LOG);
            // PERSISTENT false makes these the natural leaves that the crown count below is about.
            BlockState leaf = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, false);
            // Three natural leaves make no crown; four do.
            box.set(1, 3, 0, leaf);
            box.set(-1, 3, 0, leaf);
            box.set(0, 3, 1, leaf);
            // With three leaves find returns null.
            assertNull(Felling.find(box.level, foot));
            box.set(0, 4, 0, leaf);
            // The fourth leaf, on top of the trunk at y 4, makes find return a tree whose leaves
            // list holds all four.
            assertEquals(4, Felling.find(box.level, foot).leaves().size());
            // A trunk not on dirt grew nowhere.
            box.set(0, -1, 0, Blocks.STONE);
            // Stone under the foot is the only change, and it is enough to reject the trunk.
            assertNull(Felling.find(box.level, foot));
            // Over 256 logs in one lump are a building, however leafy.
            box.set(0, -1, 0, Blocks.DIRT);
            // This log at x -1 joins the trunk to the block of logs built next.
            box.set(-1, 0, 0, Blocks.OAK_LOG);
            // x -7 to -2, y 0 to 5 and z -4 to 4 give 6 × 6 × 9 = 324 logs; with the joining log
            // and the four-log trunk that makes 329, over the 256 limit.
            for (int x = -7; x < -1; x++) {
                for (int y = 0; y < 6; y++) {
                    for (int z = -4; z <= 4; z++) box.set(x, y, z, Blocks.OAK_LOG);
                }
            }
            // Dirt is back under the foot and all four leaves remain, so only the log count makes
            // this null.
            assertNull(Felling.find(box.level, foot));
        }
    }

    @Test
    void onlyAColumnsRootIsReapedAndAHarvestBuiltOverGoesHome() {
        try (Sandbox box = new Sandbox()) {
            BlockState cane = Blocks.SUGAR_CANE.defaultBlockState();
            // set returns the position it filled, used here as the column's root.
            BlockPos root = box.set(0, 0, 0, cane);
            // A single cane is not ripe.
            assertNull(Reaping.ripe(box.level, root, cane));
            box.set(0, 1, 0, cane);
            box.set(0, 2, 0, cane);
            // Three canes tall, the column's root reports STALK.
            assertEquals(WhirlKind.STALK, Reaping.ripe(box.level, root, cane));
            // Asked from the middle of the column, ripe gives null: only the root is reaped.
            assertNull(Reaping.ripe(box.level, root.above(), cane));
            // lift takes the two canes above the root and returns their states, leaving the root
            // cane standing.
            List<BlockState> taken = Reaping.lift(box.level, root, WhirlKind.STALK);
            assertEquals(2, taken.size());
            assertTrue(box.level.getBlockState(root).is(Blocks.SUGAR_CANE));
            assertTrue(box.level.getBlockState(root.above()).isAir());
            // The spot was built over meanwhile: the canes come down at the reaper's crystal instead.
            box.set(0, 1, 0, Blocks.STONE);
            // The reaper is six blocks east, far from the blocked spot.
            BlockPos reaper = box.at(6, 0, 0);
            Reaping.drop(box.level, root, WhirlKind.STALK, taken, reaper);
            Vec3 home = WhirlReaperBlockEntity.crystal(reaper);
            List<ItemEntity> drops = box.entities(ItemEntity.class);
            // The two taken states come back as items totalling two, however they are split into
            // stacks.
            assertEquals(2, drops.stream().mapToInt(drop -> drop.getItem().getCount()).sum());
            // Each drop lands within 1.5 blocks of the point crystal computes from the reaper's
            // position, not at the blocked cane spot.
            assertTrue(drops.stream().allMatch(drop -> drop.position().distanceTo(home) < 1.5));
        }
    }

    @Test
    void aCondenserTakesTheExperienceThatFitsAndLeavesTheRest() {
        try (Sandbox box = new Sandbox()) {
            BlockPos at = box.set(0, 0, 0, ModBlocks.XP_CONDENSER.get());
            XpCondenserBlockEntity condenser = box.entity(at);
            // Leaves room for exactly 5 points.
            condenser.fill(box.level, XpCondenserBlockEntity.CAPACITY - 5, Vec3.atCenterOf(at));
            // Out of its reach an orb is left alone; within it, 5 of 12 fit and 7 stay an orb.
            ExperienceOrb.award(box.level, Vec3.atCenterOf(box.at(12, 0, 0)), 12);
            // The orb at x 3 is within reach and the one at x 12 is not; 5 of its 12 points go in
            // and 7 remain.
            ExperienceOrb.award(box.level, Vec3.atCenterOf(box.at(3, 0, 0)), 12);
            // points() at CAPACITY shows that the condenser took exactly the 5 points that fitted.
            assertEquals(XpCondenserBlockEntity.CAPACITY, condenser.points());
            // The orb values sum to 19, the untouched 12 plus the 7 left over, however award split
            // them into orbs.
            assertEquals(12 + 7, box.entities(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getValue).sum());
        }
    }

    @Test
    void aHeldCreatureIsNotKnockedBackNorHurtWhenLetGo() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.CREATIVE);
            // The shackles sit at x 2, under the husk spawned one block higher.
            BlockPos plate = box.set(2, 0, 0, ModBlocks.RUNE_SHACKLES.get());
            // An essence tank two blocks north of the shackles, filled with 8 of pure shadow
            // essence, is in place before the creatures spawn.
            box.<EssenceTankBlockEntity>entity(box.set(2, 0, -2, ModBlocks.ESSENCE_TANK.get()))
                    .tank().set(EssenceMix.pure(Essence.SHADOW, 8));
            // The husk spawns over the plate, and the plain zombie spawns at x -2, four blocks
            // away.
            Zombie held = spawn(box, EntityTypes.HUSK, box.at(2, 1, 0)), loose = spawn(box, EntityTypes.ZOMBIE, box.at(-2, 0, 0));
            // 100 ticks let both settle before their positions are recorded.
            box.tick(100);
            Vec3 heldAt = held.position(), looseAt = loose.position();
            player.attack(held);
            player.attack(loose);
            box.tick(5);
            // Exact equality: the held husk did not move at all in the five ticks after the blow.
            assertEquals(heldAt, held.position());
            assertTrue(loose.position().distanceTo(looseAt) > 0.5, "the blow pushed the loose zombie");
            // The player breaks the plate: the husk drops to the floor, hurt by the blow alone.
            player.gameMode.destroyBlock(plate);
            box.tick(20);
            assertTrue(held.onGround());
            // Exactly 1.0 health lost, the blow's damage, so the drop from the plate added none.
            assertEquals(held.getMaxHealth() - 1.0F, held.getHealth());
        }
    }

    /**
     * Creates the mob with TRIGGERED as its reason, places it at the bottom centre of the block
     * and adds it to the level; both HUSK and ZOMBIE are passed as EntityType<Zombie>.
     */
    private static Zombie spawn(Sandbox box, EntityType<Zombie> type, BlockPos at) {
        Zombie zombie = type.create(box.level, EntitySpawnReason.TRIGGERED);
        zombie.snapTo(Vec3.atBottomCenterOf(at));
        box.level.addFreshEntity(zombie);
        return zombie;
    }
}
