// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

/** Ids of the client effects sent with Level.levelEvent. */
public final class LevelEvent {
    public static final int PARTICLES_PLANT_GROWTH = 1505;

    private LevelEvent() {
    }
}
