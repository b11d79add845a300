// Plain stand-in of the host (Mojang Brigadier), written from Hextale's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.BiFunction;

/** An error whose message is made from two values. */
public class Dynamic2CommandExceptionType {
    private final BiFunction<Object, Object, Message> function;

    public Dynamic2CommandExceptionType(BiFunction<Object, Object, Message> function) {
        this.function = function;
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
