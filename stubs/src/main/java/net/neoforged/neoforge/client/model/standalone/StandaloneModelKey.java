// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

/** Names a model loaded on its own (not for a block or item), baked into a {@code T}. */
public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + name.get() + "]";
    }
}
