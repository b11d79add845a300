// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * A position {@code x y z} on the command line, in world coordinates; a whole x or z is taken at
 * the middle of its block. Relative ({@code ~}) and local ({@code ^}) coordinates are not read.
 */
public class Vec3Argument implements ArgumentType<Vec3> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(Component.literal("Incomplete (expected 3 coordinates)"));
    private static final DynamicCommandExceptionType INVALID =
            new DynamicCommandExceptionType(text -> Component.literal("Expected a coordinate, found '" + text + "'"));

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<?> context, String name) {
        return context.getArgument(name, Vec3.class);
    }

    @Override
    public Vec3 parse(StringReader reader) throws CommandSyntaxException {
        double x = coordinate(reader, true);
        separator(reader);
        double y = coordinate(reader, false);
        separator(reader);
        return new Vec3(x, y, coordinate(reader, true));
    }

    private static void separator(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw INCOMPLETE.createWithContext(reader);
        reader.skip();
    }

    private static double coordinate(StringReader reader, boolean centred) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readToSpace();
        try {
            double value = Double.parseDouble(text);
            if (Double.isFinite(value)) return centred && !text.contains(".") ? value + 0.5 : value;
        } catch (NumberFormatException e) {
            // reported below
        }
        reader.setCursor(start);
        throw INVALID.createWithContext(reader, text);
    }
}
