/*
 * Exposes a worldly container as a NeoForge item handler whose slots and transfers are limited to
 * what the container allows from the given side.
 */
package com.galtaria.hextale.port;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

import org.jspecify.annotations.Nullable;

/** Sided item handler over a worldly container. */
public class WorldlyContainerWrapper extends SidedInvWrapper {
    public WorldlyContainerWrapper(WorldlyContainer container, @Nullable Direction side) {
        super(container, side);
    }
}
