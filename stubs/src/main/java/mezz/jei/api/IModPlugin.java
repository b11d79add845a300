// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api;

import mezz.jei.api.registration.IAdvancedSearchRegistration;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.resources.Identifier;

/** A JEI plugin. JEI hands it each registration in turn; a plugin overrides the ones it uses. */
public interface IModPlugin {
    Identifier getPluginUid();

    default void registerItemSubtypes(ISubtypeRegistration registration) {
    }

    default void registerAdvancedSearch(IAdvancedSearchRegistration registration) {
    }

    default void registerExtraIngredients(IExtraIngredientRegistration registration) {
    }

    default void registerCategories(IRecipeCategoryRegistration registration) {
    }

    default void registerRecipes(IRecipeRegistration registration) {
    }

    default void registerGuiHandlers(IGuiHandlerRegistration registration) {
    }

    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
    }
}
