/*
 * Has a creative player read the omniscience scroll, then the oblivion scroll, then omniscience
 * twice more, checking the player's RuneKnowledge after each read. The read helper puts a fresh
 * scroll in the main hand and uses it in the air through the server game mode. It asserts that the
 * scroll is still one item and on cooldown, then returns the interaction result. The knowledge
 * object is fetched once and checked after every read, so the checks see each read's changes on
 * that same object.
 */
package com.galtaria.hextale.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ItemEssenceTable;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/**
 * The creative scrolls, read by a player: omniscience teaches everything, oblivion forgets it,
 * neither is used up, and neither reads again while it cools down.
 */
class KnowledgeScrollItemTest {

    @Test
    void omniscienceTeachesAllAndOblivionForgetsIt() {
        try (Sandbox box = new Sandbox()) {
            ServerPlayer player = box.player(GameType.CREATIVE);
            RuneKnowledge knowledge = Research.of(player);
            // Only ITEM quests are collected, so only they are checked.
            List<Quest> itemQuests = Guide.server().all().stream()
                    .filter(quest -> quest.kind() == Quest.Kind.ITEM).toList();
            // Guards against empty lists, on which the allMatch and noneMatch checks below would
            // pass by default.
            assertTrue(!itemQuests.isEmpty() && !ItemEssenceTable.byId().isEmpty());

            assertEquals(InteractionResult.SUCCESS, read(box, player, ModItems.SCROLL_OF_OMNISCIENCE.get()));
            // Omniscience gives every complex rune three stars.
            assertTrue(ComplexRunes.all().stream().allMatch(rune -> knowledge.stars(rune) == 3));
            assertTrue(ResearchTopics.all().stream().allMatch(knowledge::researched));
            assertTrue(ItemEssenceTable.byId().keySet().stream().allMatch(knowledge::hasStudied));
            assertTrue(itemQuests.stream().allMatch(knowledge::questDone));

            assertEquals(InteractionResult.SUCCESS, read(box, player, ModItems.SCROLL_OF_OBLIVION.get()));
            // Oblivion leaves no runes known.
            assertEquals(0, knowledge.runeCount());
            assertTrue(ResearchTopics.all().stream().noneMatch(knowledge::researched));
            assertTrue(knowledge.studied().isEmpty());
            assertTrue(itemQuests.stream().noneMatch(knowledge::questDone));

            // While omniscience cools down it can't be read again; once cooled, it can.
            assertEquals(InteractionResult.PASS, read(box, player, ModItems.SCROLL_OF_OMNISCIENCE.get()));
            // The read during the cooldown returned PASS and changed nothing: still zero runes.
            assertEquals(0, knowledge.runeCount());
            // Twenty ticks are enough for the omniscience cooldown to end.
            box.tick(20);
            assertEquals(InteractionResult.SUCCESS, read(box, player, ModItems.SCROLL_OF_OMNISCIENCE.get()));
            assertTrue(knowledge.runeCount() > 0);
        }
    }

    /** Reads the scroll from the main hand, a right click in the air: it stays there, cooling down. */
    private static InteractionResult read(Sandbox box, ServerPlayer player, Item scroll) {
        // A new stack for each read; cooldowns apply per item, so the earlier omniscience read
        // still blocks the third read on this fresh stack.
        ItemStack stack = new ItemStack(scroll);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        InteractionResult result = player.gameMode.useItem(player, box.level, stack, InteractionHand.MAIN_HAND);
        // The scroll is not used up.
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getCooldowns().isOnCooldown(stack));
        return result;
    }
}
