// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.ingredient;

/** The laid-out slots of one recipe, handed to a category when it draws the recipe. */
public interface IRecipeSlotsView {
}
