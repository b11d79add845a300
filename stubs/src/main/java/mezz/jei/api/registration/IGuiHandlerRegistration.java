// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Takes the areas of the mod's screens that open a recipe category when clicked. */
public interface IGuiHandlerRegistration {
    /** The area is x, y, width and height relative to the screen's GUI origin. */
    void addRecipeClickArea(Class<? extends AbstractContainerScreen<?>> screen, int x, int y, int width, int height,
                            IRecipeType<?> type);
}
