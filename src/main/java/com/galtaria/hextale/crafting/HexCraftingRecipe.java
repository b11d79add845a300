package com.galtaria.hextale.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.neoforged.neoforge.common.util.RecipeMatcher;

import org.jspecify.annotations.Nullable;

/**
 * Crafting recipe with a mana charge. shape: either {@code pattern}+{@code key} (a shaped recipe),
 * or {@code ingredients} (shapeless, up to 9 items). result: item + amount (via {@link ItemStackTemplate}).
 * charge: 0..64, default 1. Recipes are read from {@code data/<namespace>/hextale_crafting/}.
 */
public record HexCraftingRecipe(
    Either<ShapedRecipePattern, List<Ingredient>> shape, ItemStackTemplate result, int charge) {

    /**
     * The pattern and key form is tried first; otherwise an ingredients list of 1 to 9 entries is
     * read.
     */
    private static final MapCodec<Either<ShapedRecipePattern, List<Ingredient>>> SHAPE_CODEC = Codec.mapEither(
        ShapedRecipePattern.MAP_CODEC,
        Ingredient.CODEC.listOf(1, 9).fieldOf("ingredients"));

    /**
     * Charge must be 0 to 64 and defaults to 1 when omitted.
     */
    public static final Codec<HexCraftingRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        SHAPE_CODEC.forGetter(HexCraftingRecipe::shape),
        ItemStackTemplate.CODEC.fieldOf("result").forGetter(HexCraftingRecipe::result),
        Codec.intRange(0, 64).optionalFieldOf("charge", 1).forGetter(HexCraftingRecipe::charge)
    ).apply(inst, HexCraftingRecipe::new));

    /**
     * On the wire the shape is written as either the shaped pattern (left) or the ingredient list
     * (right).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HexCraftingRecipe> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.either(
            ShapedRecipePattern.STREAM_CODEC,
            Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list())),
        HexCraftingRecipe::shape,
        ItemStackTemplate.STREAM_CODEC, HexCraftingRecipe::result,
        ByteBufCodecs.VAR_INT, HexCraftingRecipe::charge,
        HexCraftingRecipe::new);

    public static final DataRecipes<HexCraftingRecipe> ALL = new DataRecipes<>("hextale_crafting", CODEC);

    /** Whether the crafting input fits the recipe's shape. */
    public boolean matches(CraftingInput input) {
        return shape.map(
            pattern -> pattern.matches(input),
            ingredients -> {
                // item count must equal the ingredient count; then each ingredient must match a distinct item
                if (input.ingredientCount() != ingredients.size()) return false;
                // Empty cells are dropped so that only real items are paired with ingredients.
                List<ItemStack> items = new ArrayList<>();
                for (ItemStack stack : input.items()) if (!stack.isEmpty()) items.add(stack);
                // findMatches returns null when no one-to-one pairing of items to ingredients
                // exists.
                return RecipeMatcher.findMatches(items, ingredients) != null;
            });
    }

    /** The recipe laid out on a 3×3 grid; unused cells are empty. */
    public List<Optional<Ingredient>> grid() {
        List<Optional<Ingredient>> out = new ArrayList<>();
        for (int i = 0; i < 9; i++) out.add(Optional.empty());
        // The pattern sits at the top-left of the 3×3 grid. In a 2×2 pattern, cell (1,1) is
        // pattern index 1·2+1 = 3 and grid index 1·3+1 = 4.
        shape.ifLeft(pattern -> {
            for (int y = 0; y < pattern.height(); y++)
                for (int x = 0; x < pattern.width(); x++)
                    out.set(y * 3 + x, pattern.ingredients().get(y * pattern.width() + x));
        }).ifRight(ingredients -> {
            // Shapeless ingredients fill the grid row by row from the first cell.
            for (int i = 0; i < ingredients.size(); i++) out.set(i, Optional.of(ingredients.get(i)));
        });
        return out;
    }

    public boolean shapeless() {
        return shape.right().isPresent();
    }

    /** The first recipe matching the input in id order, or null (always for an empty input). */
    public static Map.@Nullable Entry<Identifier, HexCraftingRecipe> find(CraftingInput input, boolean client) {
        // An empty grid is rejected before any recipe is tried.
        if (input.isEmpty()) return null;
        // The first match in map order wins; the server copy is in id order.
        for (var entry : ALL.get(client).entrySet())
            if (entry.getValue().matches(input)) return entry;
        return null;
    }
}
