// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the registered data maps from {@code data/<ns>/data_maps/<registry>/<path>.json}, one file
 * per map {@code ns:path}: {@code {"replace": false, "values": {"<id>" or "#<tag>": value}}}. Files
 * from several roots add up (a later value for the same entry wins) unless a later one says
 * {@code replace}. Entries the registry does not hold are skipped. Run after the tags are loaded.
 */
public final class DataMapLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataMapLoader.class);
    private static final List<DataMapType<?, ?>> TYPES = new ArrayList<>();

    private DataMapLoader() {}

    static void register(DataMapType<?, ?> type) {
        if (TYPES.stream().anyMatch(t -> t.id().equals(type.id()) && t.registryKey().equals(type.registryKey()))) {
            throw new IllegalStateException("Duplicate data map type " + type.id());
        }
        TYPES.add(type);
    }

    public static void loadAll(ResourceManager manager, HolderLookup.Provider registries) {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        for (DataMapType<?, ?> type : TYPES) load(manager, ops, type);
    }

    @SuppressWarnings("unchecked")
    private static <R, T> void load(ResourceManager manager, RegistryOps<JsonElement> ops, DataMapType<R, T> type) {
        MappedRegistry<R> registry = (MappedRegistry<R>) BuiltInRegistries.REGISTRY.getValue(type.registryKey().identifier());
        Identifier registryId = type.registryKey().identifier();
        String folder = "data_maps/" + (registryId.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)
                ? registryId.getPath() : registryId.getNamespace() + "/" + registryId.getPath());
        Identifier file = Identifier.fromNamespaceAndPath(type.id().getNamespace(), folder + "/" + type.id().getPath() + ".json");
        Map<ResourceKey<R>, T> values = new LinkedHashMap<>();
        List<Resource> stack = manager.listResourceStacks(folder, file::equals).getOrDefault(file, List.of());
        for (Resource resource : stack) {
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                // Only the values object is read: NeoForge also takes out the entries listed under
                // remove, which this stub ignores.
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("values").entrySet()) {
                    T value = type.codec().parse(ops, entry.getValue()).getOrThrow();
                    String target = entry.getKey();
                    if (target.startsWith("#")) {
                        TagKey<R> tag = TagKey.create(type.registryKey(), Identifier.parse(target.substring(1)));
                        for (Holder<R> member : registry.getTagOrEmpty(tag)) values.put(member.unwrapKey().orElseThrow(), value);
                    } else {
                        registry.get(Identifier.parse(target)).ifPresent(h -> values.put(h.key(), value));
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't read data map {} from {}", type.id(), resource.sourcePackId(), e);
            }
        }
        registry.bindDataMap(type, values);
    }
}
