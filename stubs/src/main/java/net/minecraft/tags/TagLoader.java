// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads tags from {@code data/<ns>/tags/<registry>/<path>.json} ({@code {"replace": false,
 * "values": ["id", "#tag", {"id": "...", "required": false}]}}) and binds them to the registries.
 * Files of one tag from several roots add up, unless a later one says {@code replace}. Entries
 * naming an id the registry does not hold are skipped.
 */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private TagLoader() {}

    /** Loads the tags of every registry in {@link BuiltInRegistries#REGISTRY}. */
    public static void loadAll(ResourceManager manager) {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) load(manager, (MappedRegistry<?>) registry);
    }

    public static <T> void load(ResourceManager manager, MappedRegistry<T> registry) {
        FileToIdConverter lister = FileToIdConverter.json(Registries.tagsDirPath(registry.key()));
        Map<Identifier, List<String>> raw = new LinkedHashMap<>();
        manager.listResourceStacks(Registries.tagsDirPath(registry.key()), id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            Identifier tag = lister.fileToId(file);
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<String> entries = raw.computeIfAbsent(tag, t -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                } catch (Exception e) {
                    LOGGER.error("Couldn't read tag {} from {}", tag, resource.sourcePackId(), e);
                }
            }
        });
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (Identifier tag : raw.keySet()) {
            Set<Holder<T>> members = new LinkedHashSet<>();
            collect(registry, raw, tag, members, new HashSet<>());
            bound.put(TagKey.create(registry.key(), tag), List.copyOf(members));
        }
        registry.bindTags(bound);
    }

    private static <T> void collect(MappedRegistry<T> registry, Map<Identifier, List<String>> raw, Identifier tag,
            Set<Holder<T>> into, Set<Identifier> visiting) {
        if (!visiting.add(tag)) return;
        for (String entry : raw.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                collect(registry, raw, Identifier.parse(entry.substring(1)), into, visiting);
            } else {
                // An id that the registry lacks is dropped even when its entry is required.
                // Minecraft instead logs the missing reference and leaves the whole tag out.
                registry.get(Identifier.parse(entry)).ifPresent(into::add);
            }
        }
        visiting.remove(tag);
    }
}
