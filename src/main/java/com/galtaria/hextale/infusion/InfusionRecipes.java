/*
 * Keeps infusion recipes in two separate maps, one for the server and one for the client, with get
 * choosing between them by side. Loader is a reload listener: prepare decodes every JSON file
 * under the hextale_infusion directory with registry-aware ops, and apply then publishes the
 * result as the server map. The client map changes only through setClient.
 */
package com.galtaria.hextale.infusion;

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

/** Datapack infusion recipes, loaded on the server and kept separately for the client. */
public final class InfusionRecipes {

    /**
     * Maps data/<namespace>/hextale_infusion/<path>.json to the recipe id <namespace>:<path>.
     */
    public static final FileToIdConverter LISTER = FileToIdConverter.json("hextale_infusion");

    /**
     * Volatile because each set replaces the whole map, so a reader on another thread sees either
     * the old map or the new one.
     */
    private static volatile Map<Identifier, InfusionRecipe> server = Map.of();
    private static volatile Map<Identifier, InfusionRecipe> client = Map.of();

    private InfusionRecipes() {}

    public static Map<Identifier, InfusionRecipe> get(boolean clientSide) {
        return clientSide ? client : server;
    }

    public static void setServer(Map<Identifier, InfusionRecipe> recipes) {
        // Copying into a LinkedHashMap keeps the caller's iteration order and detaches the stored
        // map from later edits to the argument.
        server = Collections.unmodifiableMap(new LinkedHashMap<>(recipes));
    }

    public static void setClient(Map<Identifier, InfusionRecipe> recipes) {
        client = Collections.unmodifiableMap(new LinkedHashMap<>(recipes));
    }

    public static final class Loader extends SimplePreparableReloadListener<Map<Identifier, InfusionRecipe>> {
        private final HolderLookup.Provider registries;

        public Loader(HolderLookup.Provider registries) {
            this.registries = registries;
        }

        @Override
        protected Map<Identifier, InfusionRecipe> prepare(ResourceManager manager, ProfilerFiller profiler) {
            // TreeMap orders recipes by id, so the published map iterates in a stable order.
            Map<Identifier, InfusionRecipe> found = new TreeMap<>();
            // RegistryOps lets the codec resolve registry references such as item tags inside
            // ingredients.
            SimpleJsonResourceReloadListener.scanDirectory(manager, LISTER,
                    RegistryOps.create(JsonOps.INSTANCE, registries),
                    InfusionRecipe.CODEC, found);
            return found;
        }

        @Override
        protected void apply(Map<Identifier, InfusionRecipe> recipes, ResourceManager manager, ProfilerFiller profiler) {
            setServer(recipes);
        }
    }
}
