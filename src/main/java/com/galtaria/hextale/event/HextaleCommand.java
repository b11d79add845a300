/*
 * Registers an operator-only /hextale command tree through Brigadier, with runes list, learn and
 * forget branches and a quests reset branch. Each executor resolves the calling player with
 * getPlayerOrException, so a source that is not a player fails with a command error before any
 * knowledge changes. Rune arguments pass through runes(), which turns "all" into every definition
 * and otherwise looks up a single key. The executors hand the work to Research, then report a
 * translated message. Their int result is the number of runes listed, added or removed, or 1 for a
 * quest reset.
 */
package com.galtaria.hextale.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** The {@code /hextale} command tree - rune knowledge and quests. Ops only. */
@EventBusSubscriber(modid = "hextale")
public final class HextaleCommand {

    /**
     * The reserved argument word for every rune. It is suggested first and checked in runes()
     * before any key lookup, so it always wins over a rune keyed the same way.
     */
    private static final String ALL = "all";

    /**
     * Builds the command error for a key that matches no rune definition, putting the typed key
     * into the translated message.
     */
    private static final DynamicCommandExceptionType UNKNOWN_RUNE = new DynamicCommandExceptionType(
            key -> Component.translatable("commands.hextale.runes.unknown", key));

    /** "all" plus every rune definition's key. */
    private static final SuggestionProvider<CommandSourceStack> RUNES = (context, builder) ->
            SharedSuggestionProvider.suggest(
                    Stream.concat(Stream.of(ALL), ComplexRunes.all().stream().map(ComplexRune::key)), builder);

    private HextaleCommand() {
    }

    /**
     * Hands the dispatcher from each registration event to register(), so the whole tree is added
     * every time the event fires.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * The gamemaster permission check sits on the root literal, so it guards every branch below
     * it. learn has two executors: without a stars argument it learns at 1 star, and with one the
     * integer parser only accepts 1 to 3. Rune keys are parsed as single words, so a key cannot
     * contain spaces.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("hextale")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("runes")
                        .then(Commands.literal("list")
                                .executes(context -> list(context.getSource(),
                                        context.getSource().getPlayerOrException())))
                        .then(Commands.literal("learn")
                                .then(Commands.argument("rune", StringArgumentType.word())
                                        .suggests(RUNES)
                                        .executes(context -> learn(context.getSource(),
                                                StringArgumentType.getString(context, "rune"), 1))
                                        .then(Commands.argument("stars", IntegerArgumentType.integer(1, 3))
                                                .executes(context -> learn(context.getSource(),
                                                        StringArgumentType.getString(context, "rune"),
                                                        IntegerArgumentType.getInteger(context, "stars"))))))
                        .then(Commands.literal("forget")
                                .then(Commands.argument("rune", StringArgumentType.word())
                                        .suggests(RUNES)
                                        .executes(context -> forget(context.getSource(),
                                                StringArgumentType.getString(context, "rune"))))))
                .then(Commands.literal("quests")
                        .then(Commands.literal("reset")
                                .executes(context -> resetQuests(context.getSource())))));
    }

    /** The rune {@code key} names, or every rune for "all"; fails cleanly on an unknown key. */
    private static List<ComplexRune> runes(String key) throws CommandSyntaxException {
        // "all" is tested before the lookup, so the word never reaches byKey.
        if (ALL.equals(key)) {
            return ComplexRunes.all();
        }
        ComplexRune rune = ComplexRunes.byKey(key);
        // A null from byKey means the key is unknown. Throwing here makes Brigadier report the
        // error, so the caller's Research call never runs.
        if (rune == null) {
            throw UNKNOWN_RUNE.create(key);
        }
        // A single rune is wrapped in a one-element list so that learn and forget treat one rune
        // and "all" the same way.
        return List.of(rune);
    }

    private static int list(CommandSourceStack source, ServerPlayer player) {
        RuneKnowledge knowledge = Research.of(player);
        // Each known rune goes through name(), so the chat line shows coloured, hoverable entries
        // joined with ", ".
        List<Component> names = knowledge.runes().stream().map(HextaleCommand::name).toList();
        // Passing false keeps the listing out of the broadcast to other operators, unlike learn,
        // forget and reset, which pass true.
        source.sendSuccess(() -> Component.translatable("commands.hextale.runes.list", player.getDisplayName(),
                knowledge.runeCount(), 72, ComponentUtils.formatList(names, Component.literal(", "))), false);
        return knowledge.runeCount();
    }

    private static int learn(CommandSourceStack source, String key, int stars) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // learnAll reports how many runes were actually added, and that count becomes the
        // command's result.
        int added = Research.learnAll(player, runes(key), stars);
        // The total is read inside the message supplier after learning, so the message shows the
        // updated count.
        source.sendSuccess(() -> Component.translatable("commands.hextale.runes.learned", added, player.getDisplayName(),
                Research.of(player).runeCount(), 72), true);
        return added;
    }

    private static int forget(CommandSourceStack source, String key) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // forget reports how many runes were removed, and that count becomes the command's result.
        int removed = Research.forget(player, runes(key));
        source.sendSuccess(() -> Component.translatable("commands.hextale.runes.forgotten", removed, player.getDisplayName(),
                Research.of(player).runeCount(), 72), true);
        return removed;
    }

    /** Clears the player's quest progress and syncs it to the client. */
    private static int resetQuests(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The progress is cleared on the server first, then synced, so the client receives the
        // emptied state.
        Research.of(player).forgetQuests();
        Research.sync(player);
        source.sendSuccess(() -> Component.translatable("commands.hextale.quests.reset", player.getDisplayName()), true);
        return 1;
    }

    /** A rune rendered in its own color, with its key and effect on hover. */
    private static Component name(ComplexRune rune) {
        // The hover text shows the rune key in gray, then a line break, then the effect text in
        // white. The effect's translation key is the rune's own translation key with ".effect"
        // appended.
        MutableComponent hover = Component.literal(rune.key()).withStyle(ChatFormatting.GRAY)
                .append("\n")
                .append(Component.translatable(rune.translationKey() + ".effect").withStyle(ChatFormatting.WHITE));
        // The visible name uses the rune's own colour, and the hover event attaches the text built
        // above.
        return Component.translatable(rune.translationKey()).withStyle(style -> style
                .withColor(rune.color())
                .withHoverEvent(new HoverEvent.ShowText(hover)));
    }
}
