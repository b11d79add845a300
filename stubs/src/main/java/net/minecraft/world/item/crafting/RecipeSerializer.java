// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads and writes one recipe type's JSON fields; known by the {@code "type"} id. */
public record RecipeSerializer<T extends Recipe<?>>(String id, MapCodec<T> codec) {
    private static final Map<String, RecipeSerializer<?>> BY_ID = new LinkedHashMap<>();

    /**
     * Only these five recipe types exist in this stub, so a recipe file of another vanilla type,
     * such as stonecutting, fails to parse.
     */
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", ShapedRecipe.MAP_CODEC);
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", ShapelessRecipe.MAP_CODEC);
    public static final RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", AbstractCookingRecipe.mapCodec(SmeltingRecipe::new, 200));
    public static final RecipeSerializer<BlastingRecipe> BLASTING_RECIPE = register("blasting", AbstractCookingRecipe.mapCodec(BlastingRecipe::new, 100));
    public static final RecipeSerializer<SmokingRecipe> SMOKING_RECIPE = register("smoking", AbstractCookingRecipe.mapCodec(SmokingRecipe::new, 100));

    /** A serializer by its id ({@code minecraft:smelting} or {@code smelting}). */
    public static final Codec<RecipeSerializer<?>> CODEC = Codec.STRING.comapFlatMap(name -> {
        // Only the minecraft prefix is stripped, so an id in any other namespace is not found,
        // unlike Minecraft's lookup of the full id in its serializer registry.
        RecipeSerializer<?> serializer = BY_ID.get(name.startsWith("minecraft:") ? name.substring(10) : name);
        return serializer != null ? DataResult.success(serializer) : DataResult.error(() -> "Unknown recipe type: " + name);
    }, serializer -> "minecraft:" + serializer.id());

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String id, MapCodec<T> codec) {
        RecipeSerializer<T> serializer = new RecipeSerializer<>(id, codec);
        BY_ID.put(id, serializer);
        return serializer;
    }
}
