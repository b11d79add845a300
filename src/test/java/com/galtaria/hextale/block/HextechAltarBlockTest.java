/*
 * Drives the altar through the sandbox as a survival player would. One test builds a full writing
 * setup and starts it with a magic button: a rune stele choosing the smelting rune at level 1, a
 * tank holding the writing cost, and a blank scroll on the altar. The other test captures the
 * player's messages while the player sneak-clicks a bare altar. Both go through the host's use
 * path rather than calling the altar's methods directly.
 */
package com.galtaria.hextale.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.infusion.Ritual;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.runework.PickaxeRune;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.ButtonBlock;

import org.junit.jupiter.api.Test;

/** The altar's starts: a magic button a player presses beside it, and a player's sneak-click. */
class HextechAltarBlockTest {

    @Test
    void aPressedButtonBesideALoadedAltarStartsItsRitual() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            BlockPos altarPos = box.set(0, 0, 0, ModBlocks.HEXTECH_ALTAR.get());
            BlockPos stele = box.set(-2, 0, -2, ModBlocks.RUNE_STELE.get());
            box.<RuneSteleBlockEntity>entity(stele).choose(PickaxeRune.SMELTING.rune(), 1);
            BlockPos tank = box.set(3, 0, 3, ModBlocks.ESSENCE_TANK.get());
            // The tank is filled with exactly the writing cost that the ritual computes for this
            // rune and level, so the ritual has what it needs at hand.
            box.<EssenceTankBlockEntity>entity(tank).tank().set(Ritual.writingCost(PickaxeRune.SMELTING.rune(), 1));
            BlockPos button = box.set(1, 0, 0, ModBlocks.MAGIC_BUTTON.get());
            // The player sets a blank scroll on the altar, then presses the button with an empty hand.
            box.useOn(player, new ItemStack(ModItems.BLANK_SCROLL.get()), altarPos, Direction.UP);
            HextechAltarBlockEntity altar = box.entity(altarPos);
            // Setting the scroll on the altar must not start anything by itself; only the button
            // press below does.
            assertFalse(altar.active());
            box.useOn(player, ItemStack.EMPTY, button, Direction.UP);
            assertTrue(altar.active() && altar.kind() == Ritual.Kind.WRITE, "the button's signal started the writing");
            // Thirty ticks on, the button is up again and the altar unpowered.
            box.tick(30);
            // Both POWERED properties are read from the level after the ticks, showing that the
            // button's release also reaches the altar's block state.
            assertFalse(box.level.getBlockState(button).getValue(ButtonBlock.POWERED));
            assertFalse(box.level.getBlockState(altarPos).getValue(HextechAltarBlock.POWERED));
        }
    }

    @Test
    void aSneakClickWithAnEmptyHandOnAnEmptyAltarSaysItIsEmpty() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            // The capture is installed before the click, because it records only packets sent
            // after its connection replaces the player's.
            List<String> told = box.told(player);
            BlockPos altar = box.set(0, 0, 0, ModBlocks.HEXTECH_ALTAR.get());
            player.setShiftKeyDown(true);
            box.useOn(player, ItemStack.EMPTY, altar, Direction.UP);
            // Exactly one message is sent, and it arrives as the key alone.
            assertEquals(List.of("block.hextale.hextech_altar.empty"), told);
        }
    }
}
