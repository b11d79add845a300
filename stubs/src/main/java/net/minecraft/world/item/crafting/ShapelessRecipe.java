// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.RecipeMatcher;

/** {@code {"type": "minecraft:crafting_shapeless", "ingredients": [...], "result": ...}}: any arrangement. */
public final class ShapelessRecipe implements CraftingRecipe {
    public static final MapCodec<ShapelessRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(r -> r.result),
            Ingredient.CODEC.listOf(1, 9).fieldOf("ingredients").forGetter(r -> r.ingredients)
    ).apply(i, ShapelessRecipe::new));

    private final String group;
    private final ItemStackTemplate result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(String group, ItemStackTemplate result, List<Ingredient> ingredients) {
        this.group = group;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack stack : input.items()) {
            if (!stack.isEmpty()) items.add(stack);
        }
        return RecipeMatcher.findMatches(items, ingredients) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Builds a new PlacementInfo on every call, where the host's recipe builds it once and
        // keeps it.
        return PlacementInfo.create(ingredients);
    }

    @Override
    public List<RecipeDisplay> display() {
        // Shows no crafting-station slot; the host's shapeless display also carries one, the
        // crafting table.
        return List.of(new ShapelessCraftingRecipeDisplay(ingredients.stream().map(SlotDisplay::of).toList(),
                new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
