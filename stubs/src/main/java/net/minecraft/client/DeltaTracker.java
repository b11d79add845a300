// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client;

/** How far the current frame is into the game tick. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsWhenPaused);
}
