/*
 * Static helpers that change the RuneKnowledge attached to a player and then call sync. Every
 * method reads the attachment through of and changes that object in place. sync sends a copy of it
 * to the client and fires the runes-learned trigger with the current rune count. observe syncs
 * only when something was new; every other changing method syncs on each call, even when nothing
 * changed.
 */
package com.galtaria.hextale.knowledge;

import com.galtaria.hextale.network.KnowledgeSyncPayload;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.registry.ModAttachments;
import com.galtaria.hextale.registry.ModTriggers;
import com.galtaria.hextale.research.ItemEssenceTable;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;
import com.galtaria.hextale.rune.Essence;

import java.util.Collection;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Operations over a player's {@link RuneKnowledge}: each grants what its name says, then pushes the result to the
 * client and fires {@link RunesLearnedTrigger}.
 */
public final class Research {

    private Research() {}

    public static RuneKnowledge of(Player player) {
        return player.getData(ModAttachments.KNOWLEDGE);
    }

    /**
     * Returns true only the first time the rune is learned; RuneKnowledge.learn clamps the stars
     * to 1–3 and never lowers an existing mark.
     */
    public static boolean learn(ServerPlayer player, ComplexRune rune, int stars) {
        RuneKnowledge knowledge = of(player);
        boolean fresh = knowledge.learn(rune, stars);
        sync(player);
        return fresh;
    }

    public static boolean research(ServerPlayer player, ResearchTopic topic) {
        boolean fresh = of(player).research(topic);
        sync(player);
        return fresh;
    }

    /** Record the given compounds as observed; syncs only when one was new. */
    public static boolean observe(ServerPlayer player, Collection<Essence> compounds) {
        boolean fresh = false;
        // The non-short-circuiting |= lets observe run for every compound, so later ones are still
        // recorded after the first new one.
        for (Essence compound : compounds) fresh |= of(player).observe(compound);
        if (fresh) sync(player);
        return fresh;
    }

    /** Mark {@code item} as studied; {@code true} when it had not been studied before. */
    public static boolean study(ServerPlayer player, Item item) {
        boolean fresh = of(player).study(BuiltInRegistries.ITEM.getKey(item));
        sync(player);
        return fresh;
    }

    /**
     * Gain is the change in rune count, so a re-learned rune adds nothing even if its stars rise:
     * with 5 known and a list of 3 holding 1 new rune, this returns 1.
     */
    public static int learnAll(ServerPlayer player, Collection<ComplexRune> runes, int stars) {
        RuneKnowledge knowledge = of(player);
        int before = knowledge.runeCount();
        runes.forEach(rune -> knowledge.learn(rune, stars));
        int gained = knowledge.runeCount() - before;
        sync(player);
        return gained;
    }

    public static int forget(ServerPlayer player, Collection<ComplexRune> runes) {
        RuneKnowledge knowledge = of(player);
        int forgotten = 0;
        // Counts only runes that were actually known, so unknown or repeated entries add nothing.
        for (ComplexRune rune : runes) if (knowledge.forget(rune)) forgotten++;
        sync(player);
        return forgotten;
    }

    public static void learnEverything(ServerPlayer player) {
        RuneKnowledge knowledge = of(player);
        // Grants the top mark of 3 to every rune; only quests of kind ITEM are marked complete.
        ComplexRunes.all().forEach(rune -> knowledge.learn(rune, 3));
        ResearchTopics.all().forEach(knowledge::research);
        ItemEssenceTable.byId().keySet().forEach(knowledge::study);
        for (Quest quest : Guide.server().all()) {
            if (quest.kind() == Quest.Kind.ITEM) knowledge.completeQuest(quest);
        }
        sync(player);
    }

    public static void forgetEverything(ServerPlayer player) {
        RuneKnowledge knowledge = of(player);
        ComplexRunes.all().forEach(knowledge::forget);
        knowledge.forgetResearch();
        knowledge.forgetItems();
        knowledge.forgetQuests();
        sync(player);
    }

    /** Push the canonical state to the client and tell the advancement system. */
    public static void sync(ServerPlayer player) {
        // Sends a copy built by copy(), so later server-side changes do not alter the payload.
        ModNetwork.sendToPlayer(player, new KnowledgeSyncPayload(of(player).copy()));
        // Fires with the current count even after forgetting, so the count passed here can go
        // down.
        ModTriggers.RUNES_LEARNED.get().trigger(player, of(player).runeCount());
    }
}
