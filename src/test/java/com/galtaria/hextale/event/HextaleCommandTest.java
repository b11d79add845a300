/*
 * Runs /hextale console lines as a creative operator in a fresh sandbox and checks both the
 * printed text and the operator's rune knowledge. The fields are rebuilt for every test, so each
 * one starts with a new sandbox and operator, which the AfterEach method closes. Printed messages
 * are compared in their key-and-arguments form, and commands with bad arguments must leave the
 * knowledge unchanged.
 */
package com.galtaria.hextale.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaria.hextale.Sandbox;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The {@code /hextale} commands, each line run as the stand-in's console runs it: by an operator in the level. */
class HextaleCommandTest {
    private static final ComplexRune LIFE = ComplexRunes.byKey("water_life");

    /**
     * JUnit builds a new instance for each test, so every test gets its own sandbox and operator,
     * and close() releases the sandbox.
     */
    private final Sandbox box = new Sandbox();
    private final ServerPlayer operator = box.player(GameType.CREATIVE);
    private final String name = operator.getName().getString();
    private final RuneKnowledge knowledge = Research.of(operator);

    @AfterEach
    void close() {
        box.close();
    }

    /** Runs one console line and returns what it printed. */
    private String run(String line) {
        StringBuilder out = new StringBuilder();
        // Permission level 4 is the highest operator level, and each message sent back is appended
        // as its plain string.
        box.server.getCommands().performPrefixedCommand(
                new CommandSourceStack(box.server, operator, 4, message -> out.append(message.getString())), line);
        return out.toString();
    }

    /** A message as printed with no language loaded: its key, then its arguments. */
    private static String message(String key, Object... arguments) {
        // For example, message("runes.learned", 1, name, 1, 72) gives
        // "commands.hextale.runes.learned[1, " followed by the name and ", 1, 72]".
        return "commands.hextale." + key + Arrays.toString(arguments);
    }

    @Test
    void learnThenList() {
        // The arguments read as runes newly learned, the player, runes now known, and the total of
        // 72; the leading slash is accepted as well as the plain form used below.
        assertEquals(message("runes.learned", 1, name, 1, 72), run("/hextale runes learn water_life 2"));
        assertEquals(2, knowledge.stars(LIFE));
        // Without stars a rune is learned at one; raising a known rune learns nothing new.
        assertEquals(message("runes.learned", 1, name, 2, 72), run("hextale runes learn fire_earth"));
        assertEquals(1, knowledge.stars(ComplexRunes.byKey("fire_earth")));
        // Raising water_life to 3 learns nothing new (0) and leaves 2 known, yet the star count
        // still rises.
        assertEquals(message("runes.learned", 0, name, 2, 72), run("hextale runes learn water_life 3"));
        assertEquals(3, knowledge.stars(LIFE));
        assertEquals(message("runes.list", name, 2, 72, knowledge.runes().stream().map(ComplexRune::translationKey)
                .collect(Collectors.joining(", "))), run("hextale runes list"));
    }

    @Test
    void forgetOneThenAll() {
        run("hextale runes learn all 3");
        assertEquals(72, knowledge.runeCount());
        // One forgotten leaves 71 of 72; forget all then reports the remaining 71 and ends with
        // none.
        assertEquals(message("runes.forgotten", 1, name, 71, 72), run("hextale runes forget water_life"));
        assertFalse(knowledge.knows(LIFE));
        assertEquals(message("runes.forgotten", 71, name, 0, 72), run("hextale runes forget all"));
        assertEquals(0, knowledge.runeCount());
    }

    @Test
    void questsResetKeepsTheRunes() {
        Quest quest = Guide.server().all().getFirst();
        knowledge.completeQuest(quest);
        knowledge.learn(LIFE, 1);
        // Resetting quests clears the completed quest but keeps the learned rune.
        assertEquals(message("quests.reset", name), run("hextale quests reset"));
        assertFalse(knowledge.questDone(quest));
        assertTrue(knowledge.knows(LIFE));
    }

    @Test
    void badArgumentsChangeNothing() {
        run("hextale runes learn water_life 2");
        assertEquals(message("runes.unknown", "nonsense"), run("hextale runes learn nonsense"));
        assertEquals(message("runes.unknown", "nonsense"), run("hextale runes forget nonsense"));
        // Star counts outside 1 to 3 are refused by the argument parser before the command runs.
        assertTrue(run("hextale runes learn fire_earth 4").startsWith("Integer must not be more than 3"));
        assertTrue(run("hextale runes learn fire_earth 0").startsWith("Integer must not be less than 1"));
        // After the failed commands only the first water_life learn remains, still at 2 stars.
        assertEquals(List.of(LIFE), knowledge.runes());
        assertEquals(2, knowledge.stars(LIFE));
    }
}
