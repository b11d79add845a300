package com.galtaria.hextale.port;

/**
 * Placeholder for a leaves block's ambient sound player. {@link #noAmbientSound()} is the only
 * instance and stands for no ambient sound.
 */
public final class AmbientLeavesBlockSoundPlayer {
    private static final AmbientLeavesBlockSoundPlayer NONE = new AmbientLeavesBlockSoundPlayer();

    private AmbientLeavesBlockSoundPlayer() {}

    /**
     * Always returns the same shared instance, so reference comparison is enough to test for it.
     */
    public static AmbientLeavesBlockSoundPlayer noAmbientSound() {
        return NONE;
    }
}
