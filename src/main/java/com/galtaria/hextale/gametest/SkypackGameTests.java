/*
 * Game tests for the Hextech Skypack's stored air. Gliding needs some air and the chest slot, a
 * launch takes a fixed cost from a full pack while gliding damage leaves the air alone, a small
 * remainder still glides but cannot launch, and refilling from an essence tank moves only its air
 * essence. The pack also reads its skypack runes through RuneHolder.SKYPACK.
 */
package com.galtaria.hextale.gametest;

import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.item.HextechSkypackItem;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.RuneHolder;
import com.galtaria.hextale.runework.SkypackRune;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The Hextech Skypack: a glide that spends air to start and glides free.
 */
public final class SkypackGameTests {
    /**
     * Relative to the test structure; used for the zombie wearer and for the essence jar.
     */
    private static final BlockPos AT = new BlockPos(1, 1, 1);

    private SkypackGameTests() {
    }

    @HexTest
    public static void theSkypackGlidesOnlyWithAir(GameTestHelper helper) {
        ItemStack pack = new ItemStack(ModItems.HEXTECH_SKYPACK.get());
        // A freshly made pack holds no air and so must not count as a glider.
        helper.assertFalse(LivingEntity.canGlideUsing(pack, EquipmentSlot.CHEST),
                "an empty pack does not glide");
        // Ten units of air is enough to make it a glider.
        HextechSkypackItem.setAir(pack, 10);
        helper.assertTrue(LivingEntity.canGlideUsing(pack, EquipmentSlot.CHEST),
                "a pack with air glides");
        helper.assertFalse(LivingEntity.canGlideUsing(pack, EquipmentSlot.HEAD),
                "only on the back");
        // Compared by identity, so RuneHolder.of must return the shared SKYPACK holder itself.
        helper.assertTrue(RuneHolder.of(pack) == RuneHolder.SKYPACK, "the pack takes runes");
        helper.succeed();
    }

    @HexTest
    public static void aLaunchSpendsAirAndTheGlideIsFree(GameTestHelper helper) {
        Zombie wearer = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, AT);
        // A zombie stands in as the wearer, and full() gives a pack holding its maximum air.
        ItemStack pack = HextechSkypackItem.full();
        HextechSkypackItem.launch(helper.getLevel(), wearer, pack);
        // After one launch from a full pack, exactly 152 units must remain.
        helper.assertTrue(HextechSkypackItem.air(pack) == 152,
                "a launch costs air, left " + HextechSkypackItem.air(pack));
        int after = HextechSkypackItem.air(pack);
        // Gliding wear costs the pack no air.
        pack.onGlideDamage(wearer, EquipmentSlot.CHEST);
        helper.assertTrue(HextechSkypackItem.air(pack) == after, "gliding is free");

        // Too little air to launch, but still enough to glide on.
        HextechSkypackItem.setAir(pack, 8);
        helper.assertFalse(HextechSkypackItem.canLaunch(pack), "the last of the air is kept for gliding, not launched");
        helper.assertTrue(LivingEntity.canGlideUsing(pack, EquipmentSlot.CHEST),
                "with that little air it still glides");

        // Three levels of the dam rune, set through the holder and read back through strength.
        RuneHolder.SKYPACK.set(pack, PickaxeRunes.EMPTY.with(SkypackRune.DAM.rune(), 3));
        helper.assertTrue(HextechSkypackItem.strength(pack, SkypackRune.DAM) == 3, "the pack reads its runes");
        helper.succeed();
    }

    @HexTest
    public static void theSkypackDrinksOnlyAirFromAJar(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.ESSENCE_TANK.get());
        EssenceTankBlockEntity jar = helper.getBlockEntity(AT, EssenceTankBlockEntity.class);
        // A jar holding air mixed with fire; only the air should come out.
        jar.tank().set(EssenceMix.pure(Essence.AIR, 100).plus(EssenceMix.pure(Essence.FIRE, 50)));

        ItemStack pack = new ItemStack(ModItems.HEXTECH_SKYPACK.get());
        ServerLevel level = helper.getLevel();
        Vec3 center = Vec3.atCenterOf(helper.absolutePos(AT));
        helper.assertTrue(HextechSkypackItem.fillFrom(level, jar, pack, center.add(0, 1, 0), 160),
                "the pack drinks");
        // All 100 air units move into the pack, and the fifty fire stay in the jar.
        helper.assertTrue(HextechSkypackItem.air(pack) == 100, "all the air came, got " + HextechSkypackItem.air(pack));
        helper.assertTrue(jar.tank().contents().get(Essence.AIR) == 0 && jar.tank().contents().get(Essence.FIRE) == 50,
                "the fire stays in the jar: " + jar.tank().contents());

        // No air left in the jar, nothing comes.
        helper.assertFalse(HextechSkypackItem.fillFrom(level, jar, pack, Vec3.ZERO, 10), "no more air, nothing comes");
        helper.succeed();
    }
}
