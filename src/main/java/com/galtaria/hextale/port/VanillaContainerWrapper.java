package com.galtaria.hextale.port;

import net.minecraft.world.Container;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/** Wraps a vanilla container as an item handler. */
public final class VanillaContainerWrapper {
    private VanillaContainerWrapper() {}

    public static IItemHandler of(Container container) {
        // Each call makes a new wrapper whose changes go straight to the container.
        return new InvWrapper(container);
    }
}
