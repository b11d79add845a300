// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.biome;

/** A biome; the stand-in's level is one plain biome everywhere. */
public final class Biome {
    public Biome() {}
}
