// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.recipe;

/** What a slot's ingredients are to the recipe. */
public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CRAFTING_STATION
}
