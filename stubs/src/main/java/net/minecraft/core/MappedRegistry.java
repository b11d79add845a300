// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/**
 * The plain registry: entries by id in registration order, a holder per entry, tag contents
 * (bound by the tag loader) and NeoForge data-map values (bound by the data-map loader).
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = Map.of();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: a missing id resolves to the entry under {@code defaultId}. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * Minecraft's registry throws on a value registered twice and on any registration after it is
     * frozen. This stub has no freeze, and a repeated value simply replaces its byValue entry, so
     * getKey then answers the newer id.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Identifier id = entryKey.identifier();
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        return get(id).map(Holder.Reference::value);
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public Optional<Holder<T>> getRandomElementOf(TagKey<T> tag, RandomSource random) {
        List<Holder<T>> members = tags.getOrDefault(tag, List.of());
        return members.isEmpty() ? Optional.empty() : Optional.of(members.get(random.nextInt(members.size())));
    }

    @Override
    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Codec<T> byNameCodec() {
        // An unregistered value is encoded through getKey, so it encodes as null, or as the
        // default id in a defaulted registry. Minecraft's codec returns an error result in that
        // case.
        return Identifier.CODEC.comapFlatMap(id -> getOptional(id).map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown " + key.identifier() + " entry: " + id)), this::getKey);
    }

    @Override
    public Codec<Holder<T>> holderByNameCodec() {
        // A direct, unregistered holder makes the encoder throw here, while Minecraft's holder
        // codec reports it as a DataResult error.
        return Identifier.CODEC.comapFlatMap(id -> get(id).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + key.identifier() + " entry: " + id)),
                holder -> holder.unwrapKey().orElseThrow(() -> new IllegalStateException("Unregistered value " + holder.value())).identifier());
    }

    /** Replaces every tag's contents (the tag loader calls this after a data reload). */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> contents) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
        Map<TagKey<T>, List<Holder<T>>> copy = new LinkedHashMap<>();
        contents.forEach((tag, members) -> {
            copy.put(tag, List.copyOf(members));
            for (Holder<T> member : members) {
                if (member instanceof Holder.Reference<T> ref) perHolder.computeIfAbsent(ref, r -> new HashSet<>()).add(tag);
            }
        });
        tags = copy;
        for (Holder.Reference<T> ref : byId.values()) ref.tags = Set.copyOf(perHolder.getOrDefault(ref, Set.of()));
    }

    /** Replaces the values of one data map (the data-map loader calls this after a data reload). */
    public <A> void bindDataMap(DataMapType<T, A> type, Map<ResourceKey<T>, A> values) {
        dataMaps.put(type, Map.copyOf(values));
    }

    @SuppressWarnings("unchecked")
    public <A> A getData(DataMapType<T, A> type, ResourceKey<T> entryKey) {
        Map<ResourceKey<T>, ?> values = dataMaps.get(type);
        return values == null ? null : (A) values.get(entryKey);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
