/*
 * Registers the hex furnace's alloying recipes with JEI as one page per AlloyRecipe, each paired
 * with the identifier that getIdentifier hands back. setRecipe lays out one input slot per sized
 * ingredient from the left, with the result at the right. createRecipeExtras adds a progress arrow
 * timed by the recipe and a flame. It also adds a locked notice when the result item has a
 * research topic.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** The hex furnace's alloying recipes (inputs into an output), data driven from {@link AlloyRecipe}. */
public class AlloyingCategory extends AbstractRecipeCategory<AlloyingCategory.Recipe> {
    /**
     * Shared key that ties this category to the recipes registered under it.
     */
    public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "alloying", Recipe.class);

    /**
     * Carries the identifier beside the recipe because getIdentifier has to return it.
     */
    public record Recipe(Identifier id, AlloyRecipe recipe) {}

    public AlloyingCategory(IGuiHelper guiHelper) {
        // The page is 150 by 48 pixels, which fits the input row at y 5 and the flame and notice
        // at y 27.
        super(TYPE, Component.translatable("block.hextale.hex_furnace"),
                guiHelper.createDrawableItemLike(ModItems.HEX_FURNACE.get()), 150, 48);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        // Slots sit 18 pixels apart from x 1, so three inputs land at x 1, 19 and 37.
        for (int i = 0; i < recipe.recipe().inputs().size(); i++) {
            SizedIngredient input = recipe.recipe().inputs().get(i);
            // Every item the ingredient accepts becomes a stack of the required count, and the
            // slot cycles through them. For example, a count of 2 with three matching items gives
            // three stacks of 2.
            List<ItemStack> stacks = input.ingredient().items()
                    .map(item -> new ItemStack(item, input.count())).toList();
            builder.addInputSlot(1 + i * 18, 5).setStandardSlotBackground().addItemStacks(stacks);
        }

        builder.addOutputSlot(129, 5).setOutputSlotBackground().add(recipe.recipe().result());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, Recipe recipe, IFocusGroup focuses) {
        // The arrow's cycle length is the recipe's own time, so slower alloys animate more slowly.
        builder.addAnimatedRecipeArrowWidget(recipe.recipe().time()).setPosition(96, 5);
        builder.addAnimatedRecipeFlame(300).setPosition(1, 27);
        // A non-null research topic for the result item is the only condition for the locked
        // notice, which wraps within a 130 by 20 box in opaque brown.
        if (ResearchTopics.of(recipe.recipe().result().item().value()) != null) {
            builder.addText(Component.translatable("gui.hextale.hex_furnace.locked"), 130, 20)
                    .setPosition(20, 27).setColor(0xFF8A4A1C);
        }
    }

    @Override
    public Identifier getIdentifier(Recipe recipe) {
        return recipe.id();
    }
}
