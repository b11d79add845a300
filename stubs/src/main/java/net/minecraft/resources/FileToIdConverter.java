// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.resources;

import java.util.Map;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Maps data files under one folder with one extension to ids and back. */
public final class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public static FileToIdConverter json(String folder) {
        return new FileToIdConverter(folder, ".json");
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(),
                path.substring(prefix.length() + 1, path.length() - extension.length()));
    }

    /** The matching files, by file id, sorted. */
    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, id -> id.getPath().endsWith(extension));
    }
}
