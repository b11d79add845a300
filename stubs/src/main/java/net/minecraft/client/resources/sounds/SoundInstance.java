// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

/** A sound to play; sounds are not played here. */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }
}
