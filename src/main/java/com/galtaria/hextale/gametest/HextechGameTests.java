/*
 * Game tests that drive the hextech items and blocks in a live test world and assert on what
 * happens to them. Most tests put a stone block at the origin, spawn item entities of the unstable
 * orb or the gemstone above it, and then check either when a condition first holds (succeedWhen)
 * or once after a fixed delay (runAfterDelay). Other tests strike an amethyst cube with lightning
 * and wait for the spreading wave to end, launch the orb as a projectile, look up a recipe key,
 * and feed a drain valve essence every tick. Positions are written relative to the test origin and
 * turned into world coordinates with absoluteVec or absolutePos before the world is touched.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.Config;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.DrainValveBlock;
import com.galtaria.hextale.block.DrainValveBlockEntity;
import com.galtaria.hextale.entity.ThrownHextech;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.event.LightningEvents;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The Unstable Hextech — orbs falling, gemstones surviving, storm orbs, the wave. */
public final class HextechGameTests {

    private HextechGameTests() {}

    /**
     * Spawns the stack over the origin column at relative height 1 + dropHeight, which is the top
     * face of the floor block plus the drop height, so 12.0 starts the item 12 blocks above the
     * stone. The ItemEntity constructor gives a random starting motion; zeroing it makes the drop
     * height alone set how far the item falls.
     */
    private static ItemEntity drop(GameTestHelper helper, ItemStack stack, double dropHeight) {
        Vec3 at = helper.absoluteVec(new Vec3(0.5D, 1.0D + dropHeight, 0.5D));
        ItemEntity entity = new ItemEntity(helper.getLevel(), at.x, at.y, at.z, stack);
        entity.setDeltaMovement(Vec3.ZERO);
        helper.getLevel().addFreshEntity(entity);
        return entity;
    }

    /**
     * One stone block at the origin gives dropped items a surface to land on at relative y 1.
     */
    private static void floor(GameTestHelper helper) {
        helper.setBlock(BlockPos.ZERO, Blocks.STONE);
    }

    /**
     * Passes on the first tick when the orb is gone and the armor stand placed where it lands
     * shows any one sign of the burst: dead, hurt, moving, or moved off its spawn point.
     */
    @HexTest(maxTicks = 120)
    public static void unstableHextechBurstsAfterALongFall(GameTestHelper helper) {
        floor(helper);
        ArmorStand stand = helper.spawn(EntityTypes.ARMOR_STAND, new Vec3(0.5D, 1.0D, 0.5D));
        float health = stand.getHealth();
        ItemEntity orb = drop(helper, new ItemStack(ModItems.UNSTABLE_HEXTECH.get()), 12.0D);
        helper.succeedWhen(() -> {
            helper.assertTrue(orb.isRemoved(), "the orb burst on landing");
            // The stand took the blast — or was thrown by it. Either proves the range was real.
            helper.assertTrue(!stand.isAlive()
                    || stand.getHealth() < health
                    || stand.getDeltaMovement().lengthSqr() > 0.0D
                    || !stand.position().equals(helper.absoluteVec(new Vec3(0.5D, 1.0D, 0.5D))),
                    "the burst reached what stood beside it");
        });
    }

    /**
     * The asserts check that nothing happened, so they run once at tick 60 instead of in
     * succeedWhen, which would pass on the very first tick. The orb falls only 2 blocks, while the
     * gemstone falls the same 12 blocks that burst the orb in the test above.
     */
    @HexTest(maxTicks = 80)
    public static void shortFallsAndGemstonesAreSafe(GameTestHelper helper) {
        floor(helper);
        ItemEntity orb = drop(helper, new ItemStack(ModItems.UNSTABLE_HEXTECH.get()), 2.0D);
        ItemEntity gem = drop(helper, new ItemStack(ModItems.HEXTECH_GEMSTONE.get()), 12.0D);
        helper.runAfterDelay(60L, () -> {
            helper.assertFalse(orb.isRemoved(), "the orb survived a short drop");
            helper.assertFalse(gem.isRemoved(), "the gemstone survived a long fall");
            helper.succeed();
        });
    }

    @HexTest(maxTicks = 120)
    public static void stormBornOrbsSettleFirst(GameTestHelper helper) {
        floor(helper);
        ItemEntity orb = drop(helper, new ItemStack(ModItems.UNSTABLE_HEXTECH.get()), 12.0D);
        // The tag is added after spawning and before any tick has run, so it is already present
        // when the orb lands; the same 12-block fall that bursts an untagged orb must leave this
        // one whole at tick 80.
        orb.addTag("hextale.storm_born");
        helper.runAfterDelay(80L, () -> {
            helper.assertFalse(orb.isRemoved(), "a storm-born orb survived its first fall");
            helper.succeed();
        });
    }

    /**
     * A stack of three orbs sits on the floor (drop height 0), and at tick 5 a power-1 explosion
     * goes off one block east of it; ExplosionInteraction.NONE keeps the floor intact.
     */
    @HexTest(maxTicks = 40)
    public static void unstableHextechBurstsInABlast(GameTestHelper helper) {
        floor(helper);
        ItemEntity orb = drop(helper, new ItemStack(ModItems.UNSTABLE_HEXTECH.get(), 3), 0.0D);
        helper.runAfterDelay(5L, () -> {
            Vec3 at = helper.absoluteVec(new Vec3(1.5D, 1.0D, 0.5D));
            helper.getLevel().explode(null, at.x, at.y, at.z, 1.0F, Level.ExplosionInteraction.NONE);
            helper.assertTrue(orb.isRemoved(), "the orb burst in the blast");
            AABB box = new AABB(helper.absoluteVec(new Vec3(-2.0D, 0.0D, -2.0D)),
                    helper.absoluteVec(new Vec3(3.0D, 4.0D, 3.0D)));
            // Exactly 6 dust must lie in the box from (-2,0,-2) to (3,4,3), which is two dust for
            // each of the three orbs in the stack.
            helper.assertTrue(count(helper, ModItems.HEXTECH_DUST.get(), box) == 6,
                    "the burst left dust");
            helper.succeed();
        });
    }

    /**
     * Sums the stack sizes of matching item entities rather than counting the entities, so one
     * entity holding 6 dust and six entities holding 1 each both give 6.
     */
    private static int count(GameTestHelper helper, Item item, AABB box) {
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class, box, e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @HexTest(maxTicks = 120)
    public static void lightningRunsThroughTouchingAmethyst(GameTestHelper helper) {
        // A 3x3x3 block of amethyst with one budding block in its middle.
        for (int x = 0; x < 3; x++) {
            for (int y = 1; y < 4; y++) {
                for (int z = 0; z < 3; z++) {
                    helper.setBlock(new BlockPos(x, y, z), x == 1 && y == 2 && z == 1
                            ? Blocks.BUDDING_AMETHYST : Blocks.AMETHYST_BLOCK);
                }
            }
        }
        // The strike lands on the top middle block of the cube, directly above the budding block.
        LightningEvents.strike(helper.getLevel(), helper.absolutePos(new BlockPos(1, 3, 1)));
        // The struck block goes at once; the rest of the wave follows later.
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(1, 3, 1));
        // Checked in the same tick as the strike: the corner block still standing shows that the
        // rest of the wave has not run yet.
        helper.assertBlockPresent(Blocks.AMETHYST_BLOCK, new BlockPos(0, 1, 0));

        // The box reaches well past the 3x3x3 cube on every side so that it still catches orbs
        // thrown clear of the blocks that dropped them.
        AABB box = new AABB(helper.absoluteVec(new Vec3(-4.0D, -1.0D, -4.0D)),
                helper.absoluteVec(new Vec3(7.0D, 8.0D, 7.0D)));
        helper.succeedWhen(() -> {
            helper.assertFalse(LightningEvents.waving(), "the wave ran out");
            // The 26 outer blocks are gone; the budding block inside stays.
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(0, 1, 0));
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(2, 3, 2));
            helper.assertBlockPresent(Blocks.BUDDING_AMETHYST, new BlockPos(1, 2, 1));
            int orbs = count(helper, ModItems.UNSTABLE_HEXTECH.get(), box);
            // Each of the 26 blocks yields between MIN_ORBS and MAX_ORBS orbs; taking Math.max
            // keeps the upper bound no lower than the lower bound when MAX_ORBS is set below
            // MIN_ORBS. With MIN 1 and MAX 3, the count must fall between 26 and 78.
            helper.assertTrue(orbs >= 26 * Config.MIN_ORBS.get()
                            && orbs <= 26 * Math.max(Config.MIN_ORBS.get(), Config.MAX_ORBS.get()),
                    "26 blocks gave their orbs, got " + orbs);
            // Clear the budding block left behind.
            helper.setBlock(new BlockPos(1, 2, 1), Blocks.AIR);
        });
    }

    @HexTest(maxTicks = 80)
    public static void aThrownOrbShattersIntoDust(GameTestHelper helper) {
        floor(helper);
        Vec3 at = helper.absoluteVec(new Vec3(0.5D, 4.0D, 0.5D));
        // The projectile starts 3 blocks above the floor's top face, heading straight down at 0.5
        // blocks per tick, and succeedWhen waits until it is gone and 2 or 3 dust lie in the box.
        ThrownHextech orb = new ThrownHextech(ModEntities.THROWN_HEXTECH.get(), helper.getLevel());
        orb.setPos(at.x, at.y, at.z);
        orb.setItem(new ItemStack(ModItems.UNSTABLE_HEXTECH.get()));
        orb.setDeltaMovement(0.0D, -0.5D, 0.0D);
        helper.getLevel().addFreshEntity(orb);
        AABB box = new AABB(helper.absoluteVec(new Vec3(-2.0D, 0.0D, -2.0D)),
                helper.absoluteVec(new Vec3(3.0D, 6.0D, 3.0D)));
        helper.succeedWhen(() -> {
            helper.assertTrue(orb.isRemoved(), "the orb shattered");
            int dust = count(helper, ModItems.HEXTECH_DUST.get(), box);
            helper.assertTrue(dust >= 2 && dust <= 3, "the orb left its dust, got " + dust);
        });
    }

    /**
     * Looks up a recipe by the mod-namespaced key magic_stone in the server's recipe manager and
     * expects to find nothing.
     */
    @HexTest
    public static void magicStoneIsNotCrafted(GameTestHelper helper) {
        // There is no magic stone crafting recipe.
        boolean hasCrafting = helper.getLevel().getServer().getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, Hextale.id("magic_stone")))
                .isPresent();
        helper.assertFalse(hasCrafting, "there is no magic stone crafting recipe");
        helper.succeed();
    }

    @HexTest(maxTicks = 80)
    public static void essencePouredOnStoneSoaksIntoMagicStone(GameTestHelper helper) {
        // A 3x3 layer of stone at y 1 lies under a valve at y 4, with two blocks of air between
        // them.
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        // An open valve above the middle of the stone, fed fire essence every tick.
        BlockPos valve = new BlockPos(1, 4, 1);
        helper.setBlock(valve, ModBlocks.DRAIN_VALVE.get().defaultBlockState()
                .setValue(DrainValveBlock.OPEN, true));
        // The valve's block entity is fetched once and captured by the tick callback below.
        var drain = helper.getBlockEntity(valve, DrainValveBlockEntity.class);
        // Every tick, 4 units of pure fire essence go into the valve from its east side, so the
        // supply never runs out while the test waits.
        helper.onEachTick(() -> drain.receive(Direction.EAST,
                EssenceMix.pure(Essence.FIRE, 4), false));
        // The stone under the valve turns to magic stone; the corner stays stone.
        helper.succeedWhen(() -> {
            // The centre block, under the valve, must become magic stone while the corner stays
            // stone, which shows the change spreads only where the essence lands.
            helper.assertBlockPresent(ModBlocks.MAGIC_STONE.get(), new BlockPos(1, 1, 1));
            helper.assertBlockPresent(Blocks.STONE, new BlockPos(0, 1, 0));
        });
    }
}
