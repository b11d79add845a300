/*
 * Checks the researcher clothes' runes on players in a live sandbox world. Each test dresses one
 * player in a piece carrying a rune at four stars, and usually sets an undressed player beside it.
 * The test then ticks the world and compares experience, fall damage, knockback distance or magma
 * damage between the two.
 */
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The researcher clothes' runes on a player who wears them. */
class ClothesEffectsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own world, which close()
     * shuts after the test.
     */
    private final Sandbox box = new Sandbox();

    @AfterEach
    void close() {
        box.close();
    }

    /** A piece of researcher clothing carrying its rune at four stars. */
    private static ItemStack piece(Item item, RuneHolder holder, ClothesRune rune) {
        ItemStack stack = new ItemStack(item);
        // The rune goes on the stack through the piece's own holder, starting from no runes, at
        // level 4.
        holder.set(stack, PickaxeRunes.EMPTY.with(rune.rune(), 4));
        return stack;
    }

    @Test
    void radianceDoublesTheOrbsAPlayerPicksUp() {
        ServerPlayer player = box.player(GameType.SURVIVAL);
        player.setItemSlot(EquipmentSlot.HEAD, piece(ModItems.RESEARCHER_HOOD.get(), RuneHolder.HOOD, ClothesRune.HOOD_RADIANCE));
        // The orb is worth 7 and spawns right on the player, so one tick is enough to collect it.
        ExperienceOrb orb = new ExperienceOrb(box.level, player.getX(), player.getY(), player.getZ(), 7);
        box.level.addFreshEntity(orb);
        box.tick(1);
        assertTrue(orb.isRemoved());
        // Radiance doubles the orb's value: 7 × 2 = 14.
        assertEquals(14, player.totalExperience);
    }

    @Test
    void liftSparesMostOfAFall() {
        ServerPlayer plain = box.player(GameType.SURVIVAL), lifted = box.player(GameType.SURVIVAL);
        lifted.setItemSlot(EquipmentSlot.FEET, piece(ModItems.RESEARCHER_BOOTS.get(), RuneHolder.BOOTS, ClothesRune.BOOTS_LIFT));
        // Both players drop from 10.5 blocks up, three blocks apart on x, so they fall the same
        // height without touching.
        plain.snapTo(box.origin.getX() + 0.5, box.origin.getY() + 10.5, box.origin.getZ() + 0.5, 0.0F, 0.0F);
        lifted.snapTo(box.origin.getX() + 3.5, box.origin.getY() + 10.5, box.origin.getZ() + 0.5, 0.0F, 0.0F);
        // Forty ticks give both players time to land, as the next line asserts.
        box.tick(40);
        assertTrue(plain.onGround() && lifted.onGround());
        float plainLoss = plain.getMaxHealth() - plain.getHealth(), liftedLoss = lifted.getMaxHealth() - lifted.getHealth();
        // At four stars Lift takes 70 % of the fall damage off.
        assertTrue(plainLoss >= 5.0F);
        // Lift leaves 30 % of the loss. For example, 7 health lost plain gives 2.1 lost lifted,
        // within 1e-4.
        assertEquals(plainLoss * 0.3F, liftedLoss, 1.0E-4F);
    }

    @Test
    void gravityTrousersTakeSomeOfABlowsPush() {
        ServerPlayer hitter = box.player(GameType.SURVIVAL), plain = box.player(GameType.SURVIVAL), steady = box.player(GameType.SURVIVAL);
        steady.setItemSlot(EquipmentSlot.LEGS, piece(ModItems.RESEARCHER_TROUSERS.get(), RuneHolder.TROUSERS, ClothesRune.TROUSERS_GRAVITY));
        plain.snapTo(box.origin.getX() + 2.5, box.origin.getY(), box.origin.getZ() + 0.5, 0.0F, 0.0F);
        // The two players stand on opposite sides of the origin, where the hitter is, so both are
        // within its reach.
        steady.snapTo(box.origin.getX() - 1.5, box.origin.getY(), box.origin.getZ() + 0.5, 0.0F, 0.0F);
        // The trousers' resistance counts from the wearer's next tick on.
        box.tick(1);
        // The positions are taken just before the hits, so only the knockback counts toward the
        // distance.
        Vec3 plainAt = plain.position(), steadyAt = steady.position();
        hitter.attack(plain);
        hitter.attack(steady);
        // Twenty ticks let both pushes play out before the distances are measured.
        box.tick(20);
        double plainPush = plain.position().distanceTo(plainAt), steadyPush = steady.position().distanceTo(steadyAt);
        assertTrue(plainPush > 0.5);
        // The steady push is the plain push scaled by one minus Steady's four-star value. If that
        // value were 0.25, a push of 1.0 would leave 0.75.
        assertEquals(plainPush * (1.0F - HolderRune.at(ClothesRune.STEADY, 4)), steadyPush, 1.0E-6);
    }

    @Test
    void quenchingBootsSpareTheFeetOnMagma() {
        ServerPlayer bare = box.player(GameType.SURVIVAL), quenched = box.player(GameType.SURVIVAL);
        quenched.setItemSlot(EquipmentSlot.FEET, piece(ModItems.RESEARCHER_BOOTS.get(), RuneHolder.BOOTS, ClothesRune.BOOTS_QUENCHING));
        // One magma block lies under the bare player at the origin, the other under the spot the
        // quenched player is moved to.
        box.set(0, -1, 0, Blocks.MAGMA_BLOCK);
        box.set(3, -1, 0, Blocks.MAGMA_BLOCK);
        quenched.snapTo(box.origin.getX() + 3.5, box.origin.getY(), box.origin.getZ() + 0.5, 0.0F, 0.0F);
        box.tick(40);
        // Forty ticks on magma cost the bare player at least 3 health.
        assertTrue(bare.getMaxHealth() - bare.getHealth() >= 3.0F);
        // At four stars Quenching takes all of the hot floor's damage off.
        assertEquals(quenched.getMaxHealth(), quenched.getHealth());
    }
}
