package com.galtaria.hextale.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.item.HextechSkypackItem;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.RuneHolder;
import com.galtaria.hextale.runework.SkypackRune;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** The skypack on a player's back: the glide, its launch and the landing. */
class SkypackEventsTest {

    @Test
    void aPackWithAirGlidesAndItsBreathTakesTheLanding() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            player.snapTo(box.origin.getX() + 0.5, box.origin.getY() + 20.5, box.origin.getZ() + 0.5, 0.0F, 0.0F);
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.HEXTECH_SKYPACK.get()));
            box.tick(1);
            // An empty pack does not glide.
            assertFalse(player.tryToStartFallFlying());
            ItemStack pack = HextechSkypackItem.full();
            RuneHolder.SKYPACK.set(pack, PickaxeRunes.EMPTY.with(SkypackRune.BREATH.rune(), 4));
            player.setItemSlot(EquipmentSlot.CHEST, pack);
            assertTrue(player.tryToStartFallFlying());
            // The glide's first tick launches the pack, which spends air.
            box.tick(1);
            assertTrue(player.isFallFlying());
            assertEquals(HextechSkypackItem.CAPACITY - HextechSkypackItem.LAUNCH_AIR, HextechSkypackItem.air(pack));
            // Landed, the glide is over, and the full Breath took the whole fall.
            box.tick(60);
            assertTrue(player.onGround());
            assertFalse(player.isFallFlying());
            assertEquals(player.getMaxHealth(), player.getHealth());
        }
    }
}
