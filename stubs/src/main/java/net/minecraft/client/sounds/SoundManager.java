// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds: there is no audio here, so sounds are taken and not played. */
public class SoundManager {
    public void play(SoundInstance sound) {
    }

    public void queueTickingSound(AbstractTickableSoundInstance sound) {
    }
}
