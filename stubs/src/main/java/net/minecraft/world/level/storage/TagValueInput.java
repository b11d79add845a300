// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import java.util.Optional;

/** A {@link ValueInput} that reads a CompoundTag, decoding codec values with the given ops. */
public final class TagValueInput implements ValueInput {
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueInput(DynamicOps<Tag> ops, CompoundTag tag) {
        this.ops = ops;
        this.tag = tag;
    }

    public static TagValueInput create(DynamicOps<Tag> ops, CompoundTag tag) {
        return new TagValueInput(ops, tag);
    }

    public static TagValueInput create(CompoundTag tag) {
        return create(NbtOps.INSTANCE, tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.read(key, codec, ops);
    }

    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    @Override public Optional<String> getString(String key) { return tag.getString(key); }
    @Override public Optional<int[]> getIntArray(String key) { return tag.getIntArray(key); }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(ops, tag.getCompound(key).orElseGet(CompoundTag::new));
    }
}
