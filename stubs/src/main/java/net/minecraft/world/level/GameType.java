// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level;

/** A player's game mode. */
public enum GameType {
    SURVIVAL,
    CREATIVE
}
