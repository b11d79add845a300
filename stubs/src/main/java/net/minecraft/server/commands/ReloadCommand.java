// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** {@code /reload}: reloads the data packs, then sends the new data to every player. */
public final class ReloadCommand {
    private ReloadCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("reload")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.translatable("commands.reload.success"), true);
                    context.getSource().getServer().reloadResources();
                    return 0;
                }));
    }
}
