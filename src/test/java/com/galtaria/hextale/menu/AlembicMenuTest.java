/*
 * Sets up a lit alembic over a magma block with water and an empty glass bottle, then has a player
 * who studied coal move coal into the input slot through the opened menu, and ticks past the boil
 * time. The output flask must hold exactly the mix that EssenceMix.boiled gives for coal's
 * research entry at amount 1.
 */
package com.galtaria.hextale.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.block.AlembicBlock;
import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.research.ResearchItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** An item a player clicks into the alembic's menu boils by what that player has studied. */
class AlembicMenuTest {

    @Test
    void studiedCoalClickedIntoTheAlembicBoilsIntoItsEssences() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            // Studied before the click, because the boil goes by what the player who put the item
            // in has studied.
            Research.study(player, Items.COAL);
            box.set(0, -1, 2, Blocks.MAGMA_BLOCK);
            // LIT is set directly on the placed state, with magma below.
            BlockPos at = box.set(0, 0, 2, ModBlocks.ALEMBIC.get().defaultBlockState().setValue(AlembicBlock.LIT, true));
            AlembicBlockEntity alembic = box.entity(at);
            alembic.fillWater(1000, false);
            alembic.setItem(AlembicBlockEntity.FLASK_IN, new ItemStack(Items.GLASS_BOTTLE));
            player.getInventory().setItem(0, new ItemStack(Items.COAL));

            box.click(player, at);
            AbstractContainerMenu menu = player.containerMenu;
            // menu.slots.size() - 9 is the first hotbar slot, which holds the coal from inventory
            // slot 0; this click picks it up onto the cursor.
            menu.clicked(menu.slots.size() - 9, 0, ClickType.PICKUP, player);
            // Clicking the input slot puts the carried coal there on this player's behalf.
            menu.clicked(AlembicBlockEntity.INPUT, 0, ClickType.PICKUP, player);
            // Five ticks beyond BOIL_TICKS leave a margin for the boil to finish.
            box.tick(AlembicBlockEntity.BOIL_TICKS + 5);
            assertEquals(EssenceMix.boiled(ResearchItems.of(Items.COAL), 1),
                    EssenceFlaskItem.contents(alembic.getItem(AlembicBlockEntity.FLASK_OUT)));
        }
    }
}
