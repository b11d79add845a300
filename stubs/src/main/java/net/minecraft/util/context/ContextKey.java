// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/** A named slot of a {@link ContextMap}, typed by the value it holds. */
public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
