// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.item.crafting.SmeltingRecipe;

/** The recipe types of the categories JEI itself provides. */
public final class RecipeTypes {
    public static final IRecipeType<SmeltingRecipe> SMELTING = IRecipeType.create("minecraft", "smelting", SmeltingRecipe.class);

    private RecipeTypes() {
    }
}
