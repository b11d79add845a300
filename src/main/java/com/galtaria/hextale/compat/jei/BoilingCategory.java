/*
 * Shows one illustrative alembic page in JEI. An ingredient slot, a water bucket, a cycling set of
 * heat sources and a glass bottle lead to an essence flask. Tooltips on the water, heat and result
 * slots explain the amounts and conditions. When the recipe carries no ingredients, three example
 * items fill the ingredient slot so the page is never blank.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.registry.ModItems;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The alembic: ingredients boiled with water over a heat source and bottled into an essence flask. */
public class BoilingCategory extends AbstractRecipeCategory<BoilingCategory.Recipe> {
    public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "boiling", Recipe.class);

    /**
     * The items are alternatives shown in the single ingredient slot, and an empty list selects
     * the built-in examples.
     */
    public record Recipe(List<ItemStack> items) {}

    public BoilingCategory(IGuiHelper guiHelper) {
        super(TYPE, Component.translatable("jei.hextale.boiling"),
                guiHelper.createDrawableItemLike(ModItems.ALEMBIC.get()), 120, 54);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        // Falls back to planks, coal and kelp so an empty recipe still shows something to cycle
        // through.
        List<ItemStack> items = recipe.items().isEmpty()
                ? List.of(new ItemStack(Items.OAK_PLANKS), new ItemStack(Items.COAL), new ItemStack(Items.KELP))
                : recipe.items();
        builder.addInputSlot(1, 1).setStandardSlotBackground().addItemStacks(items);

        // The value 250 is passed into the water tooltip's translation as its argument.
        builder.addInputSlot(1, 19).setStandardSlotBackground().addItemStack(new ItemStack(Items.WATER_BUCKET))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.hextale.boiling.water", 250)));
        // Any one of these four heat sources is accepted, so they share a slot and the tooltip
        // explains heat in words.
        builder.addInputSlot(1, 37).setStandardSlotBackground().addItemStacks(List.of(
                        new ItemStack(Items.CAMPFIRE), new ItemStack(Items.MAGMA_BLOCK),
                        new ItemStack(Items.LAVA_BUCKET), new ItemStack(Items.FLINT_AND_STEEL)))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.hextale.boiling.heat")));
        // The bottle sits at x 30 in the middle row, left of the arrow.
        builder.addInputSlot(30, 19).setStandardSlotBackground().addItemStack(new ItemStack(Items.GLASS_BOTTLE));

        // The output is a plain essence flask, and its tooltip explains what the flask holds.
        builder.addOutputSlot(96, 19).setOutputSlotBackground().addItemStack(new ItemStack(ModItems.ESSENCE_FLASK.get()))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.hextale.boiling.result")));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, Recipe recipe, IFocusGroup focuses) {
        // The arrow at x 58 sits between the bottle at x 30 and the output at x 96, on an 80 tick
        // cycle.
        builder.addAnimatedRecipeArrowWidget(80).setPosition(58, 19);
    }
}
