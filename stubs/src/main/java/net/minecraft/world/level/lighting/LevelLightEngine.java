// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.lighting;

/** A level's lighting. Light is not simulated, so the engine holds nothing. */
public class LevelLightEngine {
}
