// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

/** One copper block in its four weathering stages, from bright to green. */
public record WeatheringCopperBlocks(Block unaffected, Block exposed, Block weathered, Block oxidized) {
}
