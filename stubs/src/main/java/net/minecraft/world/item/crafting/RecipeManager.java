// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.JsonOps;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

/**
 * The recipes of the loaded data packs, read from {@code data/<namespace>/recipe/**.json} when the
 * server reloads its data (this is one of its reload listeners), kept in id order.
 */
public class RecipeManager extends SimplePreparableReloadListener<Map<Identifier, Recipe<?>>> {
    private static final FileToIdConverter RECIPE_LISTER = FileToIdConverter.json("recipe");

    private Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = Map.of();

    @Override
    protected Map<Identifier, Recipe<?>> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, Recipe<?>> recipes = new TreeMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, RECIPE_LISTER, JsonOps.INSTANCE, Recipe.CODEC, recipes);
        return recipes;
    }

    @Override
    protected void apply(Map<Identifier, Recipe<?>> recipes, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        recipes.forEach((id, recipe) -> {
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
            loaded.put(key, new RecipeHolder<>(key, recipe));
        });
        byKey = Collections.unmodifiableMap(loaded);
    }

    /** Reads the recipes of the server's data (the reload, run directly). */
    public void load(ResourceManager manager, HolderLookup.Provider registries) {
        reload(manager);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byKey.values();
    }

    /** The first recipe of the type, in id order, that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : byKey.values()) {
            Recipe<?> recipe = holder.value();
            if (recipe.getType() == type && ((T) recipe).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }

    /** A lookup of one recipe type that tries the last match first. */
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            private RecipeHolder<T> last;

            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level) {
                if (last != null && level.recipeAccess().byKey(last.id()).orElse(null) == last && last.value().matches(input, level)) {
                    return Optional.of(last);
                }
                Optional<RecipeHolder<T>> found = level.recipeAccess().getRecipeFor(type, input, level);
                found.ifPresent(holder -> last = holder);
                return found;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level);
    }
}
