/*
 * Stateless helpers that read vanilla ingredient and recipe data in forms other code can consume.
 */
package com.galtaria.hextale.port;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Ingredient and recipe helpers: an ingredient's distinct item holders, and a recipe's
 * ingredients without empty entries.
 */
public final class PortIngredients {
    private PortIngredients() {}

    public static Stream<Holder<Item>> items(Ingredient ingredient) {
        // Mapping to holders drops count and components, so stacks of the same item collapse to
        // one entry; distinct() keeps the first of each.
        return Arrays.stream(ingredient.getItems()).map(ItemStack::getItemHolder).distinct();
    }

    public static List<Ingredient> ingredients(Recipe<?> recipe) {
        // Empty ingredients mark blank slots in shaped recipes; dropping them loses slot
        // positions, so this list suits listing, not grid layout.
        return recipe.getIngredients().stream().filter(ingredient -> !ingredient.isEmpty()).toList();
    }

    public static ItemStack result(Recipe<?> recipe, HolderLookup.Provider registries) {
        return recipe.getResultItem(registries);
    }
}
