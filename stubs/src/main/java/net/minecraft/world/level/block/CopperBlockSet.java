// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

/** A copper block family; only its weathering ladder is kept here (no waxed variants). */
public record CopperBlockSet(WeatheringCopperBlocks weathering) {
}
