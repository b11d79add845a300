/*
 * Game test for the Miasma Vent. With no unknown essence nearby it stays dry and a weakened spider
 * above it lives. After a jar of unknown essence is placed at tick 20, by tick 120 the vent must
 * no longer be dry and the spider must be dead.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.MiasmaVentBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.block.Blocks;

/**
 * The Miasma Vent: once fed unknown essence, its fumes kill a hostile above it.
 */
public final class VentGameTests {
    private static final BlockPos BASE = new BlockPos(1, 1, 1);

    private VentGameTests() {
    }

    @HexTest(maxTicks = 200)
    public static void theVentChokesTheHostile(GameTestHelper helper) {
        // A 7 by 7 stone floor one block below BASE, cleared to air five blocks up, so only the
        // vent and the later jar are nearby.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                helper.setBlock(BASE.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= 4; y++) helper.setBlock(BASE.offset(x, y, z), Blocks.AIR);
            }
        }
        helper.setBlock(BASE, ModBlocks.MIASMA_VENT.get());
        MiasmaVentBlockEntity vent = helper.getBlockEntity(BASE, MiasmaVentBlockEntity.class);

        Spider spider = helper.spawnWithNoFreeWill(EntityTypes.SPIDER, BASE.above());
        // Two health, so a short exposure to the fumes is enough to kill it.
        spider.setHealth(2.0f);

        helper.runAfterDelay(20, () -> {
            // No fumes without unknown essence: the vent is a decoration until it
            // eats something.
            helper.assertTrue(vent.dry(), "no unknown essence - the vent is dry");
            helper.assertTrue(spider.isAlive(), "no fumes while dry");
            // Feed the vent from a jar of unknown essence.
            BlockPos jarPos = BASE.offset(-2, 0, -2);
            helper.setBlock(jarPos, ModBlocks.ESSENCE_TANK.get());
            // Eight units of unknown essence, placed only after the dry check so that the first
            // check really sees no essence.
            helper.getBlockEntity(jarPos, EssenceTankBlockEntity.class).tank().set(EssenceMix.unknown(8));
        });

        // A failed assertion here fails the test outright; the spider must have died within 100
        // ticks of the jar appearing.
        helper.runAfterDelay(120, () -> {
            helper.assertTrue(!spider.isAlive(), "the fumes killed the spider");
            helper.assertTrue(!vent.dry(), "fed with the murk");
            helper.succeed();
        });
    }
}
