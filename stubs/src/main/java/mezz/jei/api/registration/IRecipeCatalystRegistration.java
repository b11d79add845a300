// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.level.ItemLike;

/** Takes the stations shown as catalysts beside a category's recipes. */
public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> type, ItemLike... stations);
}
