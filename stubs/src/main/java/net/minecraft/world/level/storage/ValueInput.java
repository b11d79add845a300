// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

/**
 * Saved fields as a block entity or entity reads them back. Missing or bad fields read as empty.
 * Nothing is loaded from saved data in the stand-in, so no input is ever made.
 */
public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    boolean getBooleanOr(String key, boolean fallback);

    String getStringOr(String key, String fallback);

    Optional<String> getString(String key);

    Optional<int[]> getIntArray(String key);

    /** The nested input under {@code key}, or an empty one. */
    ValueInput childOrEmpty(String key);
}
