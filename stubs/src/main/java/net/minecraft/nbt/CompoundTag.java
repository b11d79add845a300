// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A map of named NBT values, in the order they were put. */
public final class CompoundTag implements Tag {
    /**
     * Keys keep the order they were put in, unlike Minecraft's CompoundTag, whose hash map keeps
     * no order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Tag remove(String key) {
        return tags.remove(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public void putInt(String key, int value) { put(key, new IntTag(value)); }
    public void putLong(String key, long value) { put(key, new LongTag(value)); }
    public void putFloat(String key, float value) { put(key, new FloatTag(value)); }
    public void putBoolean(String key, boolean value) { put(key, new ByteTag((byte) (value ? 1 : 0))); }
    public void putString(String key, String value) { put(key, new StringTag(value)); }
    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.getAsIntArray()) : Optional.empty();
    }

    /** Encodes {@code value} with the codec and puts it under {@code key}; a failed encode throws. */
    public <T> void store(String key, Codec<T> codec, T value) {
        store(key, codec, NbtOps.INSTANCE, value);
    }

    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        put(key, codec.encodeStart(ops, value).getOrThrow(m -> new IllegalStateException("Cannot save " + key + ": " + m)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((key, tag) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return out.append('}').toString();
    }
}
