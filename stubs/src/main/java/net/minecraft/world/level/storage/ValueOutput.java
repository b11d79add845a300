// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where a block entity or entity writes its saved fields. */
public interface ValueOutput {
    /** Encodes {@code value} with {@code codec} under {@code key}. */
    <T> void store(String key, Codec<T> codec, T value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putIntArray(String key, int[] value);

    /** Drops a field written earlier. */
    void discard(String key);

    /** A nested output under {@code key}. */
    ValueOutput child(String key);
}
