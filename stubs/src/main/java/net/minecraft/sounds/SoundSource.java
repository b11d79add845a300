// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    BLOCKS,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    UI
}
