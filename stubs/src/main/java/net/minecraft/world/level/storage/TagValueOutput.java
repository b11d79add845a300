// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/**
 * A {@link ValueOutput} that writes into a CompoundTag. Codec values are encoded with the ops
 * given at creation (NbtOps, or RegistryOps over NbtOps when holders must be written).
 */
public final class TagValueOutput implements ValueOutput {
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueOutput(DynamicOps<Tag> ops, CompoundTag tag) {
        this.ops = ops;
        this.tag = tag;
    }

    public static TagValueOutput create(DynamicOps<Tag> ops) {
        return new TagValueOutput(ops, new CompoundTag());
    }

    /** The tag written so far (not a copy). */
    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        tag.store(key, codec, ops, value);
    }

    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putIntArray(String key, int[] value) { tag.putIntArray(key, value); }

    @Override
    public void discard(String key) {
        tag.remove(key);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(ops, child);
    }
}
