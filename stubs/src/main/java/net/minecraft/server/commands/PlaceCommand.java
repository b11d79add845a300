// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.commands;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * {@code /place feature <id> [<x> <y> <z>]}: places a loaded feature (from {@code worldgen/feature})
 * with the position as its origin, by default where the player stands. Coordinates are whole numbers.
 */
public final class PlaceCommand {
    private static final DynamicCommandExceptionType NO_SUCH_FEATURE =
            new DynamicCommandExceptionType(id -> Component.literal("No feature " + id));
    private static final SimpleCommandExceptionType FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.place.feature.failed"));

    private PlaceCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the feature subcommand exists here; Minecraft's /place also has jigsaw, structure
        // and template, and takes a block position that accepts relative ~ forms.
        dispatcher.register(Commands.literal("place")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("feature")
                        .then(Commands.argument("feature", IdentifierArgument.id())
                                .executes(context -> placeFeature(context,
                                        context.getSource().getPlayerOrException().blockPosition()))
                                .then(Commands.argument("x", coordinate())
                                        .then(Commands.argument("y", coordinate())
                                                .then(Commands.argument("z", coordinate())
                                                        .executes(context -> placeFeature(context, new BlockPos(
                                                                getInteger(context, "x"), getInteger(context, "y"),
                                                                getInteger(context, "z"))))))))));
    }

    private static IntegerArgumentType coordinate() {
        return IntegerArgumentType.integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    private static int placeFeature(CommandContext<CommandSourceStack> context, BlockPos pos)
            throws CommandSyntaxException {
        Identifier id = IdentifierArgument.getId(context, "feature");
        ServerLevel level = context.getSource().getServer().overworld();
        // Looks up Registries.FEATURE by the given id; Minecraft's command names a configured
        // feature key and also fails when the chunks around the origin are not loaded.
        Feature feature = level.registryAccess().lookupOrThrow(Registries.FEATURE)
                .get(ResourceKey.create(Registries.FEATURE, id)).map(Holder::value)
                .orElseThrow(() -> NO_SUCH_FEATURE.create(id));
        if (!feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), pos)) throw FAILED.create();
        context.getSource().sendSuccess(() -> Component.translatable("commands.place.feature.success", id.toString(),
                pos.getX(), pos.getY(), pos.getZ()), true);
        return 1;
    }
}
