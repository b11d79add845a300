package com.galtaria.hextale.menu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** The hex workbench shows its result to a player at it, with no client: the server's tick syncs the menu. */
class HexWorkbenchMenuTest {

    @Test
    void brassClickedIntoTheGridShowsPipesOnTheServersTick() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.CREATIVE);
            Research.learnEverything(player);
            box.click(player, box.set(0, 0, 2, ModBlocks.HEX_WORKBENCH.get()));
            AbstractContainerMenu menu = player.containerMenu;
            player.getInventory().setItem(0, new ItemStack(ModItems.BRASS_INGOT.get(), 3));
            menu.clicked(menu.slots.size() - 9, 0, ClickType.PICKUP, player);
            // One ingot each into the grid's middle row, by right clicks.
            for (int slot = 3; slot < 6; slot++) menu.clicked(slot, 1, ClickType.PICKUP, player);
            box.tick(1);
            assertTrue(menu.getSlot(10).getItem().is(ModItems.BRASS_PIPE.get()));
        }
    }
}
