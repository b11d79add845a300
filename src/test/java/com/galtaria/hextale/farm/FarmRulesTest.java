package com.galtaria.hextale.farm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** What the farm machines take: grown trees, ripe columns, and the experience that fits. */
class FarmRulesTest {

    @Test
    void onlyALeafyTrunkOnDirtIsATree() {
        try (Sandbox box = new Sandbox()) {
            BlockPos foot = box.at(0, 0, 0);
            box.set(0, -1, 0, Blocks.DIRT);
            for (int y = 0; y < 4; y++) box.set(0, y, 0, Blocks.OAK_LOG);
            BlockState leaf = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, false);
            // Three natural leaves make no crown; four do.
            box.set(1, 3, 0, leaf);
            box.set(-1, 3, 0, leaf);
            box.set(0, 3, 1, leaf);
            assertNull(Felling.find(box.level, foot));
            box.set(0, 4, 0, leaf);
            assertEquals(4, Felling.find(box.level, foot).leaves().size());
            // A trunk not on dirt grew nowhere.
            box.set(0, -1, 0, Blocks.STONE);
            assertNull(Felling.find(box.level, foot));
            // Over 256 logs in one lump are a building, however leafy.
            box.set(0, -1, 0, Blocks.DIRT);
            box.set(-1, 0, 0, Blocks.OAK_LOG);
            for (int x = -7; x < -1; x++) {
                for (int y = 0; y < 6; y++) {
                    for (int z = -4; z <= 4; z++) box.set(x, y, z, Blocks.OAK_LOG);
                }
            }
            assertNull(Felling.find(box.level, foot));
        }
    }

    @Test
    void onlyAColumnsRootIsReapedAndAHarvestBuiltOverGoesHome() {
        try (Sandbox box = new Sandbox()) {
            BlockState cane = Blocks.SUGAR_CANE.defaultBlockState();
            BlockPos root = box.set(0, 0, 0, cane);
            assertNull(Reaping.ripe(box.level, root, cane));
            box.set(0, 1, 0, cane);
            box.set(0, 2, 0, cane);
            assertEquals(WhirlKind.STALK, Reaping.ripe(box.level, root, cane));
            assertNull(Reaping.ripe(box.level, root.above(), cane));
            List<BlockState> taken = Reaping.lift(box.level, root, WhirlKind.STALK);
            assertEquals(2, taken.size());
            assertTrue(box.level.getBlockState(root).is(Blocks.SUGAR_CANE));
            assertTrue(box.level.getBlockState(root.above()).isAir());
            // The spot was built over meanwhile: the canes come down at the reaper's crystal instead.
            box.set(0, 1, 0, Blocks.STONE);
            BlockPos reaper = box.at(6, 0, 0);
            Reaping.drop(box.level, root, WhirlKind.STALK, taken, reaper);
            Vec3 home = WhirlReaperBlockEntity.crystal(reaper);
            List<ItemEntity> drops = box.entities(ItemEntity.class);
            assertEquals(2, drops.stream().mapToInt(drop -> drop.getItem().getCount()).sum());
            assertTrue(drops.stream().allMatch(drop -> drop.position().distanceTo(home) < 1.5));
        }
    }

    @Test
    void aCondenserTakesTheExperienceThatFitsAndLeavesTheRest() {
        try (Sandbox box = new Sandbox()) {
            BlockPos at = box.set(0, 0, 0, ModBlocks.XP_CONDENSER.get());
            XpCondenserBlockEntity condenser = box.entity(at);
            condenser.fill(box.level, XpCondenserBlockEntity.CAPACITY - 5, Vec3.atCenterOf(at));
            // Out of its reach an orb is left alone; within it, 5 of 12 fit and 7 stay an orb.
            ExperienceOrb.award(box.level, Vec3.atCenterOf(box.at(12, 0, 0)), 12);
            ExperienceOrb.award(box.level, Vec3.atCenterOf(box.at(3, 0, 0)), 12);
            assertEquals(XpCondenserBlockEntity.CAPACITY, condenser.points());
            assertEquals(12 + 7, box.entities(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getValue).sum());
        }
    }
}
