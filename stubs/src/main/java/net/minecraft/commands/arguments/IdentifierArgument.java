// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A {@code namespace:path} id on the command line. */
public class IdentifierArgument implements ArgumentType<Identifier> {
    private static final DynamicCommandExceptionType INVALID =
            new DynamicCommandExceptionType(text -> Component.literal("Invalid id: " + text));

    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    public static Identifier getId(CommandContext<?> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // This reads up to a space and then checks it whole; Minecraft reads only characters
        // allowed in an id.
        String text = reader.readToSpace();
        Identifier id = Identifier.tryParse(text);
        if (id == null) {
            reader.setCursor(start);
            throw INVALID.create(text);
        }
        return id;
    }
}
