// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** {@code /setblock <x> <y> <z> <block>}: sets the block's default state there, as a placed block is set. */
public final class SetBlockCommand {
    private static final DynamicCommandExceptionType UNKNOWN =
            new DynamicCommandExceptionType(id -> Component.literal("Unknown block: " + id));

    private SetBlockCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("setblock")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("pos", Vec3Argument.vec3())
                        .then(Commands.argument("block", IdentifierArgument.id())
                                .executes(context -> setBlock(context.getSource(),
                                        BlockPos.containing(Vec3Argument.getVec3(context, "pos")),
                                        IdentifierArgument.getId(context, "block"))))));
    }

    private static int setBlock(CommandSourceStack source, BlockPos pos, Identifier id) throws CommandSyntaxException {
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> UNKNOWN.create(id));
        // Sets the default state and reports success even when setBlock changes nothing;
        // Minecraft's /setblock takes a block state with properties, has replace, destroy and keep
        // modes, and fails when nothing changes.
        source.getServer().overworld().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        source.sendSuccess(() -> Component.translatable("commands.setblock.success", pos.getX(), pos.getY(),
                pos.getZ()), true);
        return 1;
    }
}
