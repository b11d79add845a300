// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.ingredient;

/** One laid-out slot, handed to the slot's tooltip callbacks. */
public interface IRecipeSlotView {
}
