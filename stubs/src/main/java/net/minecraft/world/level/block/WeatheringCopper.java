// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;

/** A copper block that weathers one stage at a time. */
public interface WeatheringCopper {
    /** The state one weathering stage on, or empty at the last stage. */
    Optional<BlockState> getNext(BlockState state);
}
