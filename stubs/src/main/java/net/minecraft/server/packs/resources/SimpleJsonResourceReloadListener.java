// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.io.Reader;
import java.util.Map;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reading a folder of JSON files through a codec. */
public final class SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private SimpleJsonResourceReloadListener() {}

    /**
     * Decodes every JSON file the converter lists into {@code out}, keyed by id. A file that fails
     * to parse or decode is logged and skipped; a second file with an id already in {@code out} is
     * an error.
     */
    public static <T> void scanDirectory(ResourceManager manager, FileToIdConverter lister, DynamicOps<JsonElement> ops,
            Codec<T> codec, Map<Identifier, T> out) {
        for (Map.Entry<Identifier, Resource> entry : lister.listMatchingResources(manager).entrySet()) {
            Identifier id = lister.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                T value = codec.parse(ops, JsonParser.parseReader(reader)).getOrThrow();
                if (out.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate data file ignored with id " + id);
            } catch (Exception e) {
                LOGGER.error("Couldn't parse data file '{}' from '{}'", id, entry.getKey(), e);
            }
        }
    }
}
