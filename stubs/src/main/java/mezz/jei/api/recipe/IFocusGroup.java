// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.recipe;

/** The ingredients the player is looking up, handed to a category while it lays out a recipe. */
public interface IFocusGroup {
}
