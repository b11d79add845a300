// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;

/** The attachment store that entities (and other holders) extend: one value per attachment type. */
public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public final boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    public final boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    /** The value, created from the type's default (and kept) if there is none yet. */
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public final <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Sets the value and returns the previous one (null if none). */
    @SuppressWarnings("unchecked")
    public final <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    public final <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    /** Removes the value and returns it (null if none). */
    @SuppressWarnings("unchecked")
    public final <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    public final <T> T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }

    /**
     * Copies every copy-on-death attachment of {@code from} onto this holder, through its
     * serializer, so this holder gets its own copy (a player's respawn).
     */
    public final void copyAttachmentsOnDeath(AttachmentHolder from, HolderLookup.Provider registries) {
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
        from.attachments.forEach((type, value) -> {
            if (type.copyOnDeath()) attachments.put(type, copy(type, value, ops));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(AttachmentType<T> type, Object value, RegistryOps<Tag> ops) {
        Codec<T> codec = type.serializer().codec();
        return codec.parse(ops, codec.encodeStart(ops, (T) value).getOrThrow()).getOrThrow();
    }
}
