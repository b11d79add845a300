/*
 * Lays out Hex Workbench recipes for JEI as a 3x3 input grid, an output slot, an arrow and a
 * charge label. setRecipe places the ingredient slots, createRecipeExtras adds the arrow and the
 * charge text, and getIdentifier hands back the id carried in each Recipe wrapper.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.registry.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Hex Workbench recipes as 3x3 grids with the charge cost called out.
 */
public class HexCraftingCategory extends AbstractRecipeCategory<HexCraftingCategory.Recipe> {
    public static final IRecipeType<Recipe> TYPE =
            IRecipeType.create("hextale", "hex_crafting", Recipe.class);

    public record Recipe(Identifier id, HexCraftingRecipe recipe) {}

    public HexCraftingCategory(IGuiHelper guiHelper) {
        super(TYPE, Component.translatable("block.hextale.hex_workbench"),
                guiHelper.createDrawableItemLike(ModItems.HEX_WORKBENCH.get()), 116, 64);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        var grid = recipe.recipe().grid();
        for (int i = 0; i < 9; i++) {
            // Index i fills row by row at 18 pixels per cell: column i % 3, row i / 3, so i = 5
            // sits at x 37, y 19.
            var slot = builder.addSlot(RecipeIngredientRole.INPUT, 1 + (i % 3) * 18, 1 + (i / 3) * 18)
                    .setStandardSlotBackground();
            // An empty cell still gets a slot and its background, so the grid keeps its shape.
            grid.get(i).ifPresent(slot::add);
        }
        // The output's y of 19 matches the middle grid row, as does the arrow's.
        builder.addOutputSlot(95, 19)
                .setOutputSlotBackground()
                .add(recipe.recipe().result());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, Recipe recipe, IFocusGroup focuses) {
        builder.addRecipeArrowWidget().setPosition(61, 19);
        // The charge value fills both the label and its tooltip.
        builder.addText(Component.translatable("jei.hextale.hex_crafting.charge",
                        recipe.recipe().charge()), 56, 10)
                .setPosition(60, 42)
                .setColor(0xFF2A7FB8)
                .setTooltip(Component.translatable("jei.hextale.hex_crafting.charge.tooltip",
                        recipe.recipe().charge()));
    }

    @Override
    public Identifier getIdentifier(Recipe recipe) {
        return recipe.id();
    }
}
