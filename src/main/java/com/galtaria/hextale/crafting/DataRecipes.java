/*
 * Keeps the loaded recipes of one custom type as two separate read-only maps, one for the server
 * and one for the client, and returns either one by a flag. The reload listener parses every JSON
 * file in the folder with the codec into a TreeMap, so the ids come out sorted, and then installs
 * that map as the server copy. The client map changes only through setClient.
 */
package com.galtaria.hextale.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Data-driven recipes of a custom type, read from {@code data/<namespace>/<folder>/*.json}.
 * Separate copies are kept for the server and the client.
 */
public final class DataRecipes<T> {

    private final FileToIdConverter lister;
    private final Codec<T> codec;
    /**
     * Volatile, so a map swapped in by one thread is seen whole by readers on other threads. Both
     * maps are empty until the first set.
     */
    private volatile Map<Identifier, T> server = Map.of();
    private volatile Map<Identifier, T> client = Map.of();

    public DataRecipes(String folder, Codec<T> codec) {
        this.lister = FileToIdConverter.json(folder);
        this.codec = codec;
    }

    public Map<Identifier, T> get(boolean isClient) {
        return isClient ? client : server;
    }

    public void setServer(Map<Identifier, T> recipes) {
        // Copying into a LinkedHashMap keeps the order of the given map, such as the sorted ids
        // from the TreeMap, so first-match lookups stay deterministic. Later changes to the
        // argument do not show through.
        server = Collections.unmodifiableMap(new LinkedHashMap<>(recipes));
    }

    public void setClient(Map<Identifier, T> recipes) {
        client = Collections.unmodifiableMap(new LinkedHashMap<>(recipes));
    }

    /** Reload listener that reads the folder (sorted by id) and stores the recipes as the server copy. */
    public SimplePreparableReloadListener<Map<Identifier, T>> loader(HolderLookup.Provider registries) {
        return new SimplePreparableReloadListener<>() {
            @Override
            protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
                // A TreeMap orders entries by Identifier, which gives the id order that the find
                // methods rely on.
                Map<Identifier, T> out = new TreeMap<>();
                SimpleJsonResourceReloadListener.scanDirectory(manager, lister,
                    RegistryOps.create(JsonOps.INSTANCE, registries), codec, out);
                return out;
            }

            @Override
            protected void apply(Map<Identifier, T> recipes, ResourceManager manager, ProfilerFiller profiler) {
                // The whole server map is replaced at once. Lookups see the old recipes until this
                // line runs.
                setServer(recipes);
            }
        };
    }
}
