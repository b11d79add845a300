package com.galtaria.hextale.port.client;

/// An empty marker context, passed along when resolving a block model.
public final class BlockDisplayContext {
    private BlockDisplayContext() {}

    /**
     * Each call returns a new instance, since the context carries no state.
     */
    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }
}
