// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * A recipe category: the page JEI shows the recipes of one type on. JEI calls {@link #setRecipe}
 * and {@link #createRecipeExtras} to lay out a recipe, then draws it and asks for tooltips.
 */
public abstract class AbstractRecipeCategory<T> {
    private final IRecipeType<T> recipeType;

    /** The title, icon and page size only serve drawing, which the stand-in does not do. */
    protected AbstractRecipeCategory(IRecipeType<T> recipeType, Component title, IDrawable icon, int width, int height) {
        this.recipeType = recipeType;
    }

    public IRecipeType<T> getRecipeType() {
        return recipeType;
    }

    /** Puts the recipe's ingredients into slots. */
    public abstract void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    /** Adds the page's widgets (arrows, text, the category's own widgets); none by default. */
    public void createRecipeExtras(IRecipeExtrasBuilder builder, T recipe, IFocusGroup focuses) {
    }

    /** Draws over the page, after its slots and widgets; nothing by default. */
    public void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
    }

    /** Adds tooltip lines for the mouse over the page outside any slot; none by default. */
    public void getTooltip(ITooltipBuilder tooltip, T recipe, IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
    }

    /** A unique id for the recipe, or null when it has none. */
    public @Nullable Identifier getIdentifier(T recipe) {
        return null;
    }
}
