/*
 * Runs a runed hextech shovel through a grindstone menu the way a player would. It opens the
 * grindstone by clicking it, swaps the shovel into the input, and picks up the result. The carried
 * stack must be the same shovel with no runes, and the input must be left empty.
 */
package com.galtaria.hextale.runework;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A runed tool a player puts in the grindstone comes out bare. */
class PickaxeGrindstoneTest {

    @Test
    void aRunedShovelComesOutOfTheGrindstoneBare() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            ItemStack shovel = new ItemStack(ModItems.HEXTECH_SHOVEL.get());
            PickaxeRunes.set(shovel, PickaxeRunes.EMPTY.with(PickaxeRune.DRILL, 1));
            // Inventory slot 0 is the first hotbar slot, which the SWAP click below reads.
            player.getInventory().setItem(0, shovel);

            // Clicking the grindstone opens its menu as the player's containerMenu.
            box.click(player, box.set(0, 0, 2, Blocks.GRINDSTONE));
            AbstractContainerMenu menu = player.containerMenu;
            // A SWAP click with button 0 exchanges the input slot with hotbar slot 0, moving the
            // shovel in.
            menu.clicked(GrindstoneMenu.INPUT_SLOT, 0, ClickType.SWAP, player);
            menu.clicked(GrindstoneMenu.RESULT_SLOT, 0, ClickType.PICKUP, player);
            assertTrue(menu.getCarried().is(ModItems.HEXTECH_SHOVEL.get()));
            assertTrue(PickaxeRunes.of(menu.getCarried()).isEmpty());
            assertTrue(menu.getSlot(GrindstoneMenu.INPUT_SLOT).getItem().isEmpty());
        }
    }
}
