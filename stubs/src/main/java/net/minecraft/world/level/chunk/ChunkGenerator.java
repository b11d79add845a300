// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.chunk;

/** The generator of a level's chunks; the stand-in generates nothing, so it only names the level's generator. */
public class ChunkGenerator {
}
