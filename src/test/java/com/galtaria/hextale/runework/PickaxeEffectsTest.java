package com.galtaria.hextale.runework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The hextech pickaxe's runes in a player's hand: the mining runes on a player's break and dig
 * speed, the power runes on use, and the runes that work unasked.
 */
class PickaxeEffectsTest {

    private final Sandbox box = new Sandbox();
    /** A survival player at the origin, facing south. */
    private final ServerPlayer player = box.player(GameType.SURVIVAL);

    @AfterEach
    void close() {
        box.close();
    }

    /** A hextech pickaxe in the player's main hand, with the rune at one star. */
    private ItemStack hold(PickaxeRune rune) {
        ItemStack pickaxe = new ItemStack(ModItems.pickaxe(HextechPickaxe.HEXTECH).get());
        PickaxeRunes.set(pickaxe, PickaxeRunes.EMPTY.with(rune, 1));
        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        return pickaxe;
    }

    private InteractionResult use(ItemStack pickaxe) {
        return pickaxe.use(box.level, player, InteractionHand.MAIN_HAND);
    }

    /** The items lying loose in the corner. */
    private List<ItemStack> drops() {
        return box.entities(ItemEntity.class).stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void smeltingTurnsAMinedOreIntoIngots() {
        hold(PickaxeRune.SMELTING);
        assertTrue(player.gameMode.destroyBlock(box.set(0, 0, 1, ModBlocks.SPHALERITE_ORE.get())));
        assertTrue(box.level.getBlockState(box.at(0, 0, 1)).isAir());
        assertEquals(List.of(ModItems.ZINC_INGOT.get()), drops().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void drillBreaksTheSquareAcrossTheLook() {
        ItemStack pickaxe = hold(PickaxeRune.DRILL);
        player.setXRot(90.0F);
        player.gameMode.destroyBlock(box.at(0, -1, 0));
        // Looking down, the square lies flat: the nine floor stones go, the tenth beyond stays.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) assertTrue(box.level.getBlockState(box.at(x, -1, z)).isAir());
        }
        assertTrue(box.level.getBlockState(box.at(2, -1, 0)).is(Blocks.STONE));
        assertEquals(9, pickaxe.getDamageValue());
    }

    @Test
    void motorDigsOnlyWhatThePickaxeIsMadeForQuicker() {
        BlockState stone = Blocks.STONE.defaultBlockState(), dirt = Blocks.DIRT.defaultBlockState();
        hold(PickaxeRune.TEMPERING);
        float plain = player.getDestroySpeed(stone, box.origin), plainDirt = player.getDestroySpeed(dirt, box.origin);
        hold(PickaxeRune.MOTOR);
        assertEquals(plain * 1.2F, player.getDestroySpeed(stone, box.origin), 1.0E-4F);
        assertEquals(plainDirt, player.getDestroySpeed(dirt, box.origin));
    }

    @Test
    void passageStepsThroughAWallThenCoolsDown() {
        ItemStack pickaxe = hold(PickaxeRune.PASSAGE);
        // With no wall ahead there is nothing to pass, and the pickaxe stays ready.
        assertEquals(InteractionResult.FAIL, use(pickaxe));
        assertFalse(player.getCooldowns().isOnCooldown(pickaxe));
        for (int z = 1; z <= 2; z++) {
            box.set(0, 0, z, Blocks.STONE);
            box.set(0, 1, z, Blocks.STONE);
        }
        assertEquals(InteractionResult.SUCCESS_SERVER, use(pickaxe));
        assertEquals(box.at(0, 0, 3), player.blockPosition());
        // Cooling down, it does not take the player back through.
        player.setYRot(180.0F);
        assertEquals(InteractionResult.FAIL, use(pickaxe));
        assertEquals(box.at(0, 0, 3), player.blockPosition());
    }

    @Test
    void quakeShattersTheRockAroundWhereItIsAimed() {
        ItemStack pickaxe = hold(PickaxeRune.QUAKE);
        player.setXRot(-90.0F);
        assertEquals(InteractionResult.FAIL, use(pickaxe));
        // Aimed down: the nine floor stones within a block go, each wearing the pickaxe; dirt is no rock.
        box.set(1, 0, 0, Blocks.DIRT);
        player.setXRot(90.0F);
        assertEquals(InteractionResult.SUCCESS_SERVER, use(pickaxe));
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) assertTrue(box.level.getBlockState(box.at(x, -1, z)).isAir());
        }
        assertTrue(box.level.getBlockState(box.at(1, 0, 0)).is(Blocks.DIRT));
        assertTrue(box.level.getBlockState(box.at(2, -1, 0)).is(Blocks.STONE));
        assertEquals(9, pickaxe.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(pickaxe));
    }

    @Test
    void temperingSparesSomeOfTheWear() {
        ItemStack pickaxe = hold(PickaxeRune.TEMPERING);
        // At one star each of 700 points is spared at 15 in 100: about 595 are dealt.
        pickaxe.hurtAndBreak(700, player, EquipmentSlot.MAINHAND);
        assertEquals(595, pickaxe.getDamageValue(), 40);
    }

    @Test
    void magnetPullsLooseItemsInReach() {
        hold(PickaxeRune.MAGNET);
        // Three blocks away is in its reach at one star; six is not.
        Vec3 in = Vec3.atBottomCenterOf(box.at(3, 0, 0)), out = Vec3.atBottomCenterOf(box.at(6, 0, 0));
        ItemEntity near = new ItemEntity(box.level, in.x, in.y, in.z, new ItemStack(Items.DIRT));
        ItemEntity far = new ItemEntity(box.level, out.x, out.y, out.z, new ItemStack(Items.DIRT));
        box.level.addFreshEntity(near);
        box.level.addFreshEntity(far);
        box.tick(6);
        assertTrue(near.isRemoved() || near.distanceTo(player) < 1.0);
        assertTrue(far.distanceTo(player) > 5.0);
    }
}
