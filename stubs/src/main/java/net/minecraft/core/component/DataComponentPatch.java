// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Changes against an item's default components: a value set, or (empty optional) a default removed.
 * Saved as a map from component id to value, with {@code "!id": {}} for a removed one.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** Maps component ids to values; {@code "!id": {}} removes a default. Transient components are not saved. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
                for (Map.Entry<String, T> entry : map.entrySet()) {
                    String name = entry.getKey();
                    boolean removed = name.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? name.substring(1) : name);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) return DataResult.error(() -> "Unknown component: " + name);
                    if (removed) {
                        changes.put(type, Optional.empty());
                        continue;
                    }
                    if (type.isTransient()) return DataResult.error(() -> "Component is not saved: " + name);
                    DataResult<?> value = type.codecOrThrow().parse(ops, entry.getValue());
                    if (value instanceof DataResult.Error<?> error) return DataResult.error(() -> name + ": " + error.message());
                    changes.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(new DataComponentPatch(changes));
            });
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> map = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.changes.entrySet()) {
                DataComponentType type = entry.getKey();
                String name = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                if (entry.getValue().isEmpty()) {
                    map.put("!" + name, ops.createMap(Map.of()));
                } else if (!type.isTransient()) {
                    DataResult<T> value = type.codecOrThrow().encodeStart(ops, entry.getValue().get());
                    if (value instanceof DataResult.Error<T> error) return DataResult.error(() -> name + ": " + error.message());
                    map.put(name, value.getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(map));
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(buf.readUtf()));
                boolean present = buf.readBoolean();
                changes.put(type, present ? Optional.of(((StreamCodec) type.streamCodec()).decode(buf)) : Optional.empty());
            }
            return new DataComponentPatch(changes);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            Map<DataComponentType<?>, Optional<?>> sent = new LinkedHashMap<>();
            patch.changes.forEach((type, value) -> {
                // A set value whose type has no stream codec is left out of the packet. Minecraft
                // never hits this case, since each of its component types carries a stream codec.
                if (value.isEmpty() || type.streamCodec() != null) sent.put(type, value);
            });
            // Writes one count, then a string id and a presence flag for each change. Minecraft's
            // packet instead writes separate counts of set and removed components and names each
            // type by its numeric registry id.
            buf.writeVarInt(sent.size());
            sent.forEach((type, value) -> {
                buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> ((StreamCodec) type.streamCodec()).encode(buf, v));
            });
        }
    };

    final Map<DataComponentType<?>, Optional<?>> changes;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return changes.toString();
    }
}
