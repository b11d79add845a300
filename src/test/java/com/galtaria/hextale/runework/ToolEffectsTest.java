/*
 * Checks Flash on the hextech sword by hitting a zombie twice. The first hit lands at full health
 * and the second after the zombie is hurt, and the two health drops are compared.
 */
package com.galtaria.hextale.runework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The hextech tools' runes as a player uses the tools. */
class ToolEffectsTest {

    @Test
    void flashHitsHarderOnlyAtFullHealth() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            ItemStack sword = new ItemStack(ModItems.HEXTECH_SWORD.get());
            RuneHolder.SWORD.set(sword, PickaxeRunes.EMPTY.with(ToolRune.FLASH.rune(), 1));
            player.setItemInHand(InteractionHand.MAIN_HAND, sword);
            // The zombie stands one block from the player at the origin, within reach of the
            // attack.
            Zombie zombie = EntityTypes.ZOMBIE.create(box.level, EntitySpawnReason.TRIGGERED);
            zombie.snapTo(Vec3.atBottomCenterOf(box.at(0, 0, 1)));
            box.level.addFreshEntity(zombie);
            // The sword's attack damage counts from the player's next tick on.
            box.tick(1);
            float before = zombie.getHealth();
            player.attack(zombie);
            // The first hit meets a zombie at full health, so Flash applies to it.
            float first = before - zombie.getHealth();
            // Past the hurt cooldown, the hurt zombie takes the sword's plain damage.
            box.tick(11);
            before = zombie.getHealth();
            player.attack(zombie);
            float second = before - zombie.getHealth();
            // The second hit must do real damage, so the ratio check below cannot pass on zeros.
            assertTrue(second > 1.0F);
            // At one star Flash adds 30 %: a plain hit of 7 makes the full-health hit 9.1, within
            // 1e-4.
            assertEquals(second * 1.3F, first, 1.0E-4F);
        }
    }
}
