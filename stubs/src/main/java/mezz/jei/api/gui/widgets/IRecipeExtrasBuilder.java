// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.inputs.IJeiInputHandler;

import net.minecraft.network.chat.Component;

/** Adds the widgets of a recipe page beside its slots. */
public interface IRecipeExtrasBuilder {
    IPlaceable<?> addRecipePlusSignWidget();

    IPlaceable<?> addRecipeArrowWidget();

    /** An arrow that fills over {@code ticks}. */
    IPlaceable<?> addAnimatedRecipeArrowWidget(int ticks);

    /** A flame that burns down over {@code ticks}. */
    IPlaceable<?> addAnimatedRecipeFlame(int ticks);

    /** Text wrapped into a box of the given size. */
    ITextWidget addText(Component text, int width, int height);

    void addWidget(IRecipeWidget widget);

    void addInputHandler(IJeiInputHandler handler);
}
