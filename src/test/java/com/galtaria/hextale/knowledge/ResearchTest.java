/*
 * Tests research against a real crafting table and a real respawn in the sandbox server. The first
 * test opens a crafting table by using it and lays out a hexsteel pickaxe by clicking items into
 * the grid. The result slot must stay empty, with the player told the topic it needs, until
 * Research.research grants that topic; the next click into the grid then yields the pickaxe. The
 * second test records a studied item, a rune at three stars and a researched topic, kills and
 * respawns the player through the player list, and reads all three back from the new player
 * object.
 */
package com.galtaria.hextale.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A player's research in the running host: it gates what a crafting table makes, and it outlives death. */
class ResearchTest {

    @Test
    void aCraftingTableClearsAnUnresearchedResultAndCraftsOnceResearched() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            // told collects the messages sent to the player and is compared below as a whole list.
            List<String> told = box.told(player);
            BlockPos table = box.set(0, 0, 2, Blocks.CRAFTING_TABLE);
            // Using an empty hand on the table's top face opens its CraftingMenu.
            box.useOn(player, ItemStack.EMPTY, table, Direction.UP);
            AbstractContainerMenu menu = assertInstanceOf(CraftingMenu.class, player.containerMenu);
            // A hexsteel pickaxe: three ingots across the top, two sticks down the middle.
            Item ingot = ModItems.HEXSTEEL_INGOT.get();
            // Slot 0 is the result and grid slots 1 to 9 run row by row, so 1 to 3 are the top row
            // and 5 and 8 the middle column.
            for (int slot = 1; slot <= 3; slot++) put(menu, player, slot, ingot);
            put(menu, player, 5, Items.STICK);
            put(menu, player, 8, Items.STICK);
            // The layout matches the recipe, but the result is cleared because HEXSTEEL is not
            // researched.
            assertTrue(menu.getSlot(0).getItem().isEmpty());
            // Exactly one message after all five clicks: the locked key with the topic's
            // translation key in brackets.
            assertEquals(List.of("research.hextale.locked[" + ResearchTopics.HEXSTEEL.translationKey() + "]"),
                    told, "the result is cleared and the player told the topic it needs");

            // Once researched, the next change of the grid crafts it; taking it uses up one of each.
            Research.research(player, ResearchTopics.HEXSTEEL);
            // Researching does not refill the result; this click changes the grid and makes it
            // recompute, stacking a second ingot in slot 1.
            put(menu, player, 1, ingot);
            assertTrue(menu.getSlot(0).getItem().is(ModItems.HEXSTEEL_PICKAXE.get()));
            // Picking up the result with an empty cursor takes the pickaxe and uses one item from
            // each filled grid slot.
            menu.clicked(0, 0, ClickType.PICKUP, player);
            assertTrue(menu.getCarried().is(ModItems.HEXSTEEL_PICKAXE.get()));
            // Slot 1 held two ingots, so one remains; slots 2 and 8 held one each and are now
            // empty.
            assertEquals(1, menu.getSlot(1).getItem().getCount());
            assertTrue(menu.getSlot(2).getItem().isEmpty() && menu.getSlot(8).getItem().isEmpty());
        }
    }

    /** The player puts one of the item into the menu's slot by a click. */
    private static void put(AbstractContainerMenu menu, ServerPlayer player, int slot, Item item) {
        // The item goes on the cursor first, and a left click then places that one item into the
        // slot or adds it to a matching stack there.
        menu.setCarried(new ItemStack(item));
        menu.clicked(slot, 0, ClickType.PICKUP, player);
    }

    @Test
    void aPlayerWhoDiesAndRespawnsKeepsWhatItLearnt() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.SURVIVAL);
            // Three kinds of knowledge are recorded before death: a studied item, a rune with its
            // stars and a research topic.
            Research.study(player, Items.COAL);
            Research.learn(player, ComplexRunes.byKey("water_life"), 3);
            Research.research(player, ResearchTopics.HEXSTEEL);
            player.kill(box.level);
            assertFalse(player.isAlive());

            PlayerList list = box.server.getPlayerList();
            // respawn returns a new player object; the next check that the list gives it for the
            // same UUID shows that it replaced the old one.
            ServerPlayer respawned = list.respawn(player, false);
            try {
                assertTrue(respawned.isAlive() && list.getPlayer(player.getUUID()) == respawned);
                // Knowledge is read from the respawned object, so it must have been carried over
                // from the dead one.
                RuneKnowledge knowledge = Research.of(respawned);
                assertTrue(knowledge.hasStudied(BuiltInRegistries.ITEM.getKey(Items.COAL)));
                assertEquals(3, knowledge.stars(ComplexRunes.byKey("water_life")));
                assertTrue(knowledge.researched(ResearchTopics.HEXSTEEL));
            } finally {
                // Removed in finally so the respawned player does not stay in the server's player
                // list after the test.
                list.remove(respawned);
            }
        }
    }
}
