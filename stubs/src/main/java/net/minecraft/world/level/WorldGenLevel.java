// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level;

/** The level as world generation and tree growth see it. */
public interface WorldGenLevel extends LevelAccessor {
    long getSeed();
}
