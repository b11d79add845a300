/*
 * Three independent tests. The first places three chalk marks near an altar position and checks
 * the static queries for finding them, their total speed bonus and lighting them. The second lets
 * a crystal battery soak a hextech crystal and polls until a workbench two blocks away has gained
 * charge and the battery's LEVEL property has fallen. The third checks which nullstones count as
 * thirsty, that calm caps out, and that fill raises saturation by one.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.ChalkMarkBlock;
import com.galtaria.hextale.block.CrystalBatteryBlock;
import com.galtaria.hextale.block.CrystalBatteryBlockEntity;
import com.galtaria.hextale.block.HexWorkbenchBlockEntity;
import com.galtaria.hextale.block.NullstoneBlock;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Tests for the chalk marks that quicken an altar beside them, the crystal battery that hands
 * its charge to a workbench, and the nullstone that trades fill for calm.
 */
public final class GateGameTests {

    private GateGameTests() {}

    @HexTest
    public static void chalkRunesQuickenTheAltar(GameTestHelper helper) {
        // No altar block is placed; the chalk queries only take its absolute position.
        BlockPos altar = new BlockPos(3, 1, 3);
        for (int x = 0; x < 3; x++) {
            // Puts marks at x = 1, 3 and 5 on row z = 1, two rows from the altar at z = 3.
            helper.setBlock(new BlockPos(1 + x * 2, 1, 1), ModBlocks.CHALK_MARK.get());
        }
        BlockPos at = helper.absolutePos(altar);
        helper.assertTrue(ChalkMarkBlock.around(helper.getLevel(), at).size() == 3,
                "three marks around the altar");
        // Three marks must give a total of 0.12; a tolerance is used because the value is a float.
        helper.assertTrue(Math.abs(ChalkMarkBlock.speed(helper.getLevel(), at) - 0.12F) < 1.0e-4,
                "each mark adds speed");
        ChalkMarkBlock.light(helper.getLevel(), at, true);
        // Lighting is checked on the mark at (1, 1, 1) only.
        helper.assertBlockProperty(new BlockPos(1, 1, 1), ChalkMarkBlock.LIT, true);
        helper.succeed();
    }

    @HexTest(maxTicks = 100)
    public static void theBatteryFeedsAWorkbench(GameTestHelper helper) {
        BlockPos batteryAt = new BlockPos(1, 1, 1);
        BlockPos benchAt = new BlockPos(3, 1, 1);
        helper.setBlock(batteryAt, ModBlocks.CRYSTAL_BATTERY.get());
        helper.setBlock(benchAt, ModBlocks.HEX_WORKBENCH.get());
        CrystalBatteryBlockEntity battery = helper.getBlockEntity(batteryAt, CrystalBatteryBlockEntity.class);
        // soak reports whether the battery accepted the crystal.
        helper.assertTrue(battery.soak(new ItemStack(ModItems.HEXTECH_CRYSTAL.get())),
                "a crystal soaks in");
        helper.assertTrue(battery.charge() > 0, "the battery holds charge");
        // LEVEL is read before any transfer so the polled check can tell that it dropped.
        int levelBefore = helper.getBlockState(batteryAt).getValue(CrystalBatteryBlock.LEVEL);
        HexWorkbenchBlockEntity bench = helper.getBlockEntity(benchAt, HexWorkbenchBlockEntity.class);
        // Both assertions are retried each tick until they pass together, or the test fails after
        // 100 ticks.
        helper.succeedWhen(() -> {
            helper.assertTrue(bench.charge() > 0, "the workbench got charge");
            helper.assertTrue(helper.getBlockState(batteryAt).getValue(CrystalBatteryBlock.LEVEL) < levelBefore,
                    "the battery level dropped");
        });
    }

    @HexTest
    public static void nullstoneDrinksTheAnger(GameTestHelper helper) {
        BlockPos core = new BlockPos(3, 1, 3);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.NULLSTONE.get());
        // Set to saturation 3, which the assertion below expects to leave this stone out of the
        // thirsty list.
        helper.setBlock(new BlockPos(5, 1, 5),
                ModBlocks.NULLSTONE.get().defaultBlockState()
                        .setValue(NullstoneBlock.SATURATION, 3));
        // Plain stone next to the core must not be counted as a nullstone.
        helper.setBlock(new BlockPos(5, 1, 1), Blocks.STONE);
        BlockPos at = helper.absolutePos(core);
        helper.assertTrue(NullstoneBlock.thirsty(helper.getLevel(), at).size() == 1,
                "only the stone that is not full drinks");
        // calm(9) equal to calm(4) means four or more stones give no further calm.
        helper.assertTrue(NullstoneBlock.calm(1) < 1.0F && NullstoneBlock.calm(9) == NullstoneBlock.calm(4),
                "calm grows with stones up to a cap");
        NullstoneBlock.fill(helper.getLevel(),
                helper.absolutePos(new BlockPos(1, 1, 1)));
        // One fill on the freshly placed stone must leave saturation 1.
        helper.assertBlockProperty(new BlockPos(1, 1, 1), NullstoneBlock.SATURATION, 1);
        helper.succeed();
    }

}
