// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/**
 * A resource manager over data roots: each root is a folder holding {@code <ns>/<path>} files
 * (a {@code data} folder). Roots are given lowest priority first.
 */
public final class MultiPackResourceManager implements ResourceManager {
    private final List<Path> roots;

    /**
     * Takes plain data folders, lowest priority first, unlike the game's class, which takes a pack
     * type and a list of pack resources.
     */
    public MultiPackResourceManager(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    /**
     * The host's own data ({@code host/data}, the stand-in's built-in pack) first, then every
     * {@code data} folder on the class path (folders and jars), in class-path order.
     */
    public static MultiPackResourceManager fromClasspath() {
        List<Path> roots = new ArrayList<>();
        try {
            for (String folder : List.of("host/data", "data")) {
                Enumeration<URL> found = MultiPackResourceManager.class.getClassLoader().getResources(folder);
                for (URL url : Collections.list(found)) roots.add(toPath(url.toURI()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new MultiPackResourceManager(roots);
    }

    /**
     * The class path's data ({@link #fromClasspath}), then the world's data packs over it: the
     * {@code data} folder of each pack folder in {@code datapacks}, in name order. A missing
     * {@code datapacks} folder holds no packs.
     */
    public static MultiPackResourceManager withDatapacks(Path datapacks) {
        List<Path> roots = new ArrayList<>(fromClasspath().roots);
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> packs = Files.list(datapacks)) {
                packs.map(pack -> pack.resolve("data")).filter(Files::isDirectory).sorted().forEach(roots::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new MultiPackResourceManager(roots);
    }

    private static Path toPath(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) return Path.of(uri);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.provider().getPath(uri);
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path file = roots.get(i).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(roots.get(i).toString(), file));
        }
        return Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        listResourceStacks(folder, filter).forEach((id, stack) -> out.put(id, stack.getLast()));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new TreeMap<>();
        // Every root's files stack up here as they are found, unlike the game's manager, which
        // also reads each pack's filter section and can hide matching files of lower packs; this
        // stub reads no pack metadata, so no root hides another's files.
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                    String namespace = fileName(nsDir);
                    Path base = nsDir.resolve(folder);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = folder + "/" + base.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.tryParse(namespace + ":" + path);
                            if (id != null && filter.test(id)) {
                                out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(root.toString(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    private static String fileName(Path dir) {
        String name = dir.getFileName().toString();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }
}
