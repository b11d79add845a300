package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.event.BlockAwakening;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The crucible end to end, on its floor of one block. */
public final class CrucibleGameTests {

    private CrucibleGameTests() {}

    /**
     * Lifted two blocks off the floor so each heat source (lava, campfire) fits in the block just
     * below the crucible.
     */
    private static final BlockPos AT = new BlockPos(0, 2, 0);

    /** A full water cauldron wakes into a crucible that keeps its water. */
    @HexTest(maxTicks = 80)
    public static void aWaterCauldronWakesIntoAFullCrucible(GameTestHelper helper) {
        // LEVEL 3 is a full vanilla water cauldron, which the crucible is expected to carry over
        // as 1000 units of water.
        helper.setBlock(AT, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        // Awakening works in level coordinates, so the test position is made absolute first.
        BlockAwakening.start(helper.getLevel(), helper.absolutePos(AT), Direction.SOUTH, null, false);

        // The block does not turn into a crucible at once, so the checks are retried each tick
        // until they pass or 80 ticks run out.
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(ModBlocks.CRUCIBLE.get(), AT);
            CrucibleBlockEntity c = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
            helper.assertTrue(c.water() == 1000, "the cauldron's water stays in the crucible");
        });
    }

    /** Cold water takes nothing in, and a brim-full crucible takes no more water. */
    @HexTest
    public static void coldWaterTakesNothingIn(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity c = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        c.fillWater(1000, false);
        // No heat source is placed below, so this water never boils.
        helper.assertTrue(c.dissolve(new ItemStack(Items.STICK), 1) == 0, "cold water dissolves nothing");
        helper.assertTrue(c.pour(EssenceMix.pure(Essence.FIRE, 16)).isEmpty(), "cold water takes no essence");
        // 1500 is the full capacity, the same volume the brim-over test expects to level off at.
        c.setWater(1_500);
        helper.assertTrue(c.fillWater(250, true) == 0, "a crucible brim-full of water takes no more");
        helper.succeed();
    }

    /**
     * A brim-full crucible spills what does not fit — the water and the essence in it, in the
     * same proportion.
     */
    @HexTest(maxTicks = 700)
    public static void itBrimsOver(GameTestHelper helper) {
        helper.setBlock(AT.below(), Blocks.LAVA);
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity c = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        c.fillWater(1_000, false);
        // A one-element array, because the lambda can only capture effectively final locals; it
        // makes the pour run once, on the first tick the water boils, although succeedWhen reruns
        // the lambda every tick.
        final boolean[] done = {false};

        helper.succeedWhen(() -> {
            helper.assertTrue(c.boiling(), "the water boils");
            if (!done[0]) {
                // 1400 water plus 300 fire makes 1700, which is 200 over the 1500 capacity, so
                // both water and fire must come out below their starting amounts.
                c.setWater(1_400);
                int water = c.water();
                c.pour(EssenceMix.pure(Essence.FIRE, 300));
                helper.assertTrue(c.volume() == 1_500,
                        "it holds no more than its capacity");
                helper.assertTrue(c.water() < water && c.essence().get(Essence.FIRE) < 300,
                        "water and essence spill in proportion");
                c.dissolve(new ItemStack(Items.LAPIS_LAZULI), 2); // full: the dissolved essence overflows too
                helper.assertTrue(c.volume() == 1_500,
                        "dissolved essence pushes liquid over the rim too");
                done[0] = true;
            }
        });
    }

    /**
     * Boiling the water away takes a while, and until it is gone the crucible takes no new water.
     */
    @HexTest(maxTicks = 80)
    public static void theWaterBoilsAway(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity c = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        c.fillWater(1_000, false);
        c.boilAway();
        helper.assertTrue(c.drying() && c.fillWater(250, true) == 0, "it boils dry and takes no water meanwhile");
        helper.assertFalse(c.takeBucket(), "nor gives a bucketful of what is boiling away");
        helper.succeedWhen(() -> {
            helper.assertTrue(c.water() == 0 && !c.drying(), "the water is gone");
            helper.assertTrue(c.fillWater(250, true) > 0, "then it can be filled again");
        });
    }

    /**
     * Heat, water and dissolution in one: a lit soul campfire boils the crucible's water, and
     * anything dropped into the boiling water comes apart into its essences, which stay dissolved.
     */
    @HexTest(maxTicks = 700)
    public static void heatBoilsTheWaterAndItTakesThingsIn(GameTestHelper helper) {
        helper.setBlock(AT.below(), Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity c = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        c.fillWater(1_000, false);

        helper.assertTrue(c.heat() == 3, "a soul campfire heats by three");
        final boolean[] dropped = {false};

        helper.succeedWhen(() -> {
            helper.assertTrue(c.boiling(), "the water boils");
            if (!dropped[0]) {
                dropped[0] = true;
                // Boiling water takes essence
                helper.assertTrue(c.pour(EssenceMix.pure(Essence.FIRE, 16)).total() == 16,
                        "boiling water takes essence");
                // Drop lapis into the water; it dissolves into magic
                Vec3 at = Vec3.atLowerCornerOf(helper.absolutePos(AT)).add(0.5, 2.2, 0.5);
                // ItemEntity's constructor gives a random push, so the motion is zeroed and
                // gravity turned off to keep the lapis hovering over the crucible.
                ItemEntity lapis = new ItemEntity(helper.getLevel(), at.x, at.y, at.z,
                        new ItemStack(Items.LAPIS_LAZULI, 3));
                lapis.setDeltaMovement(Vec3.ZERO);
                lapis.setNoGravity(true);
                helper.getLevel().addFreshEntity(lapis);
            }

            // The magic per lapis comes from the crucible's own table, so the test does not fix
            // that number; three lapis must give exactly three times it.
            int perLapis = CrucibleBlockEntity.essencesOf(new ItemStack(Items.LAPIS_LAZULI)).get(Essence.MAGIC);
            helper.assertTrue(perLapis > 0 && c.essence().get(Essence.MAGIC) == 3 * perLapis,
                    "the dropped lapis dissolves into its essences");
            helper.assertTrue(c.essence().get(Essence.FIRE) == 16, "the essence stays in the water");
            helper.assertTrue(c.water() == 1_000, "boiling water does not boil off by itself");
        });
    }

    /**
     * Two lapis dissolve into magic; a stone dropped after them takes the magic and rises out of
     * the water as a magic stone.
     */
    @HexTest(maxTicks = 700)
    public static void lapisAndStoneMakeMagicStone(GameTestHelper helper) {
        helper.setBlock(AT.below(), Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity c = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        c.fillWater(1_000, false);

        // Drop two lapis: they dissolve into their magic.
        int[] step = {2};
        helper.succeedWhen(() -> {
            helper.assertTrue(c.boiling(), "the water boils");
            if (step[0] == 2) {
                step[0] = 3;
                drop(helper, new ItemStack(Items.LAPIS_LAZULI, 2));
            }
            if (step[0] == 3) {
                // This check runs on the same tick the lapis is dropped and fails until they
                // dissolve. Six magic from two lapis is three each.
                helper.assertTrue(c.essence().get(Essence.MAGIC) == 6, "two lapis give six magic");
                step[0] = 4;
                // The stone is dropped only after the magic is there, so it finds all six to take.
                drop(helper, new ItemStack(Items.STONE));
            }
            // The stone took all six magic, and what rose from the water is a magic stone.
            helper.assertTrue(c.essence().get(Essence.MAGIC) == 0, "the stone took the magic");
            helper.assertTrue(!helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(helper.absolutePos(AT)).inflate(3),
                    e -> e.getItem().is(ModItems.MAGIC_STONE.get())).isEmpty(),
                    "magic stone rose out");
        });
    }

    /**
     * With magic in the water for only two stones, two of three stones rise out as magic stones
     * and the third dissolves into its own essences.
     */
    @HexTest(maxTicks = 700)
    public static void aCatalystTheWaterCannotPayForDissolves(GameTestHelper helper) {
        helper.setBlock(AT.below(), Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        helper.setBlock(AT, ModBlocks.CRUCIBLE.get());
        CrucibleBlockEntity c = helper.getBlockEntity(AT, CrucibleBlockEntity.class);
        c.fillWater(1_000, false);
        final boolean[] thrown = {false};
        // The stone's own essences are worked out once, outside the lambda that reruns every tick.
        EssenceMix stone = CrucibleBlockEntity.essencesOf(new ItemStack(Items.STONE));

        helper.succeedWhen(() -> {
            helper.assertTrue(c.boiling(), "the water boils");
            if (!thrown[0]) {
                thrown[0] = true;
                // Each stone takes 6 magic, so 15 pays for two (12) and leaves 3. The third stone
                // cannot be paid for, so it dissolves and adds its own magic: 3 + stone's magic.
                c.pour(EssenceMix.pure(Essence.MAGIC, 15));
                drop(helper, new ItemStack(Items.STONE, 3));
            }
            helper.assertTrue(c.essence().get(Essence.MAGIC) == 3 + stone.get(Essence.MAGIC),
                    "two stones took six magic each, the third dissolved");
            // Both magic stones must be in one stack of count 2, not two separate entities.
            helper.assertTrue(!helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(helper.absolutePos(AT)).inflate(3),
                    e -> e.getItem().is(ModItems.MAGIC_STONE.get()) && e.getItem().getCount() == 2)
                    .isEmpty(), "two magic stones rose out");
        });
    }

    private static void drop(GameTestHelper helper, ItemStack stack) {
        // Half a block above the crucible's block, centred on it; gravity and the spawn push are
        // turned off so it stays put.
        Vec3 at = Vec3.atLowerCornerOf(helper.absolutePos(AT)).add(0.5, 1.5, 0.5);
        ItemEntity item = new ItemEntity(helper.getLevel(), at.x, at.y, at.z, stack);
        item.setDeltaMovement(Vec3.ZERO);
        item.setNoGravity(true);
        helper.getLevel().addFreshEntity(item);
    }
}
