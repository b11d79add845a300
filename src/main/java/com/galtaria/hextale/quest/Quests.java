package com.galtaria.hextale.quest;

import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Runs the puzzle: checks the quests you might have just satisfied. Which quests
 * exist is the datapack's business ({@link Guide}); this class only knows how to
 * see a rule coming true, and to tell you about it.
 */
public final class Quests {
    /** Events for quests completed by state or interaction, not an item in the inventory. */
    public static final String BIG_ESSENCE_JAR_FORMED = "big_essence_jar_formed";
    public static final String HEX_FOUNDRY_LIT = "hex_foundry_lit";
    public static final String RUNE_SCROLL_WRITTEN = "rune_scroll_written";
    public static final String HEXCORE_AWAKENED = "hexcore_awakened";

    /** The event reported by awakening {@code block}. */
    public static String awakened(String block) {
        // awakened("x") gives "awakened/x".
        return "awakened/" + block;
    }

    public static final int CHECK_TICKS = 10;

    private Quests() {}

    public static void check(ServerPlayer player) {
        RuneKnowledge knowledge = Research.of(player);
        Guide guide = Guide.server();
        boolean changed = false;
        for (Quest quest : guide.all()) {
            // Guide.open reads knowledge that earlier completions in this same loop have already
            // updated. Whether a newly opened quest is also checked in this pass depends on its
            // place in guide.all().
            if (quest.kind() != Quest.Kind.ITEM || knowledge.questDone(quest)
                    || !Guide.open(quest, knowledge)) continue;
            // Each newly met quest gets its own chat message.
            if (quest.isMet(player, guide)) {
                knowledge.completeQuest(quest);
                announce(player, quest);
                changed = true;
            }
        }
        // The sound and the sync happen once per pass, however many quests completed.
        if (changed) done(player);
    }

    /**
     * A quest done by doing rather than holding. The quest stays unticked until
     * something it answers to is reported.
     */
    public static void fire(ServerPlayer player, String event) {
        RuneKnowledge knowledge = Research.of(player);
        boolean changed = false;
        for (Quest quest : Guide.server().all()) {
            // There is no kind check here because answers() already returns false for non-ITEM
            // quests. Unlike check(), this never calls isMet.
            if (knowledge.questDone(quest) || !Guide.open(quest, knowledge)
                    || !quest.answers(event)) continue;
            knowledge.completeQuest(quest);
            announce(player, quest);
            changed = true;
        }
        if (changed) done(player);
    }

    private static void announce(ServerPlayer player, Quest quest) {
        player.sendSystemMessage(Component.translatable("book.hextale.quest.completed",
                Component.translatable(quest.translationKey()).withStyle(ChatFormatting.GOLD)));
    }

    private static void done(ServerPlayer player) {
        // Sent over this player's own connection only, at the player's position, with volume 0.6
        // and pitch 1.
        player.connection.send(new ClientboundSoundPacket(ModSounds.QUEST_COMPLETE, SoundSource.PLAYERS,
                player.getX(), player.getY(), player.getZ(), 0.6f, 1.0f, player.getRandom().nextLong()));
        Research.sync(player);
    }
}
