// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

/** Takes the plugin's recipe categories. */
public interface IRecipeCategoryRegistration {
    IJeiHelpers getJeiHelpers();

    void addRecipeCategories(AbstractRecipeCategory<?>... categories);
}
