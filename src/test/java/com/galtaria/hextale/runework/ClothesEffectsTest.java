package com.galtaria.hextale.runework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The researcher clothes' runes on a player who wears them. */
class ClothesEffectsTest {

    private final Sandbox box = new Sandbox();

    @AfterEach
    void close() {
        box.close();
    }

    /** A piece of researcher clothing carrying its rune at four stars. */
    private static ItemStack piece(Item item, RuneHolder holder, ClothesRune rune) {
        ItemStack stack = new ItemStack(item);
        holder.set(stack, PickaxeRunes.EMPTY.with(rune.rune(), 4));
        return stack;
    }

    @Test
    void radianceDoublesTheOrbsAPlayerPicksUp() {
        ServerPlayer player = box.player(GameType.SURVIVAL);
        player.setItemSlot(EquipmentSlot.HEAD, piece(ModItems.RESEARCHER_HOOD.get(), RuneHolder.HOOD, ClothesRune.HOOD_RADIANCE));
        ExperienceOrb orb = new ExperienceOrb(box.level, player.getX(), player.getY(), player.getZ(), 7);
        box.level.addFreshEntity(orb);
        box.tick(1);
        assertTrue(orb.isRemoved());
        assertEquals(14, player.totalExperience);
    }

    @Test
    void liftSparesMostOfAFall() {
        ServerPlayer plain = box.player(GameType.SURVIVAL), lifted = box.player(GameType.SURVIVAL);
        lifted.setItemSlot(EquipmentSlot.FEET, piece(ModItems.RESEARCHER_BOOTS.get(), RuneHolder.BOOTS, ClothesRune.BOOTS_LIFT));
        plain.snapTo(box.origin.getX() + 0.5, box.origin.getY() + 10.5, box.origin.getZ() + 0.5, 0.0F, 0.0F);
        lifted.snapTo(box.origin.getX() + 3.5, box.origin.getY() + 10.5, box.origin.getZ() + 0.5, 0.0F, 0.0F);
        box.tick(40);
        assertTrue(plain.onGround() && lifted.onGround());
        float plainLoss = plain.getMaxHealth() - plain.getHealth(), liftedLoss = lifted.getMaxHealth() - lifted.getHealth();
        // At four stars Lift takes 70 % of the fall damage off.
        assertTrue(plainLoss >= 5.0F);
        assertEquals(plainLoss * 0.3F, liftedLoss, 1.0E-4F);
    }
}
