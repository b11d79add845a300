// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** {@code /test run <id>} and {@code /test runall}: run registered game tests and print each result. */
public final class TestCommand {
    private static final DynamicCommandExceptionType NO_SUCH_TEST =
            new DynamicCommandExceptionType(id -> Component.literal("No game test " + id));

    private TestCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("test")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("run")
                        .then(Commands.argument("id", IdentifierArgument.id())
                                .executes(context -> run(context.getSource(), IdentifierArgument.getId(context, "id")))))
                .then(Commands.literal("runall")
                        .executes(context -> runAll(context.getSource()))));
    }

    private static int run(CommandSourceStack source, Identifier id) throws CommandSyntaxException {
        GameTestRunner runner = source.getServer().getGameTests();
        if (!runner.has(id)) throw NO_SUCH_TEST.create(id);
        // Runs the whole test inside this call, ticking the server itself, and returns its result;
        // in Minecraft the command only starts tests, which then run over later server ticks.
        GameTestResult result = runner.run(id);
        source.sendSuccess(() -> Component.literal(result.toString()), false);
        return result.passed() ? 1 : 0;
    }

    private static int runAll(CommandSourceStack source) {
        GameTestRunner runner = source.getServer().getGameTests();
        int passed = 0;
        List<Identifier> ids = runner.ids();
        for (Identifier id : ids) {
            GameTestResult result = runner.run(id);
            if (result.passed()) passed++;
            source.sendSuccess(() -> Component.literal(result.toString()), false);
        }
        int total = ids.size();
        int count = passed;
        source.sendSuccess(() -> Component.literal(count + " of " + total + " game tests passed"), false);
        return passed;
    }
}
