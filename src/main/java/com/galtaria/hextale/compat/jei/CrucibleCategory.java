/*
 * Shows the crucible's combination recipes in JEI with the same essence column layout as brewing.
 * The page shows an essence column, a catalyst slot and the recipe's result item, with no heat
 * line. The row count is fixed once from all crucible recipes and passed to every EssenceColumn
 * call, so slots, arrows and drawn amounts agree across all pages.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.crafting.CrucibleRecipe;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The crucible's combination recipes; data driven from {@link CrucibleRecipe}. */
public class CrucibleCategory extends AbstractRecipeCategory<CrucibleCategory.Recipe> {
    public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "crucible", Recipe.class);

    /**
     * Keeps the identifier beside the recipe so getIdentifier can return it.
     */
    public record Recipe(Identifier id, CrucibleRecipe recipe) {
        /**
         * Recomputed on each call, so setRecipe and draw each get the column entries from the same
         * map.
         */
        List<Map.Entry<Essence, Integer>> essences() {
            return EssenceColumn.entries(recipe.essences().asMap());
        }
    }

    /**
     * Shared by every page of this category, so they all have one height.
     */
    private final int rows;

    public CrucibleCategory(IGuiHelper guiHelper) {
        // Rows come from the essence maps of every crucible recipe in CrucibleRecipe.ALL when the
        // category is built, and do not change afterwards.
        this(guiHelper, EssenceColumn.rows(CrucibleRecipe.ALL.get(true).values().stream()
                .map(recipe -> recipe.essences().asMap()).toList()));
    }

    private CrucibleCategory(IGuiHelper guiHelper, int rows) {
        // Only 2 pixels are added under the column, because this page has no heat line, unlike
        // brewing's 14.
        super(TYPE, Component.translatable("block.hextale.crucible"),
                guiHelper.createDrawableItemLike(ModItems.CRUCIBLE.get()), 150, EssenceColumn.height(rows) + 2);
        this.rows = rows;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        EssenceColumn.addEssences(builder, recipe.essences(), rows);

        // The catalyst and the result sit at the column's middle so the arrows point at them.
        int y = EssenceColumn.middle(rows);
        builder.addInputSlot(72, y).setStandardSlotBackground().add(recipe.recipe().catalyst())
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.hextale.crucible.catalyst")));
        // The output is the recipe's own result stack, with no vial wrapping.
        builder.addOutputSlot(129, y).setOutputSlotBackground().add(recipe.recipe().result());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, Recipe recipe, IFocusGroup focuses) {
        // Arrows use the same row count as the slots so they line up with them.
        EssenceColumn.addArrows(builder, rows);
    }

    @Override
    public void draw(Recipe recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        // Amount labels are painted every frame from the same entries that setRecipe placed.
        EssenceColumn.drawAmounts(graphics, recipe.essences(), rows);
    }

    @Override
    public Identifier getIdentifier(Recipe recipe) {
        return recipe.id();
    }
}
