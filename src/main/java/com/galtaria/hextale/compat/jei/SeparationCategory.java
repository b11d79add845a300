/*
 * Shows one JEI separator page per essence. A plain essence flask and the reagents that bind the
 * essence go in, and a concentrate of it and a waste flask come out. Each slot adds a hint line to
 * its tooltip, and an animated arrow joins the 120-by-40 layout's two slot columns.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.rune.Essence;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Separating one essence out of a mixed essence flask with a binding reagent: the result is
 * a concentrate of that essence, and the waste is a flask of the other fundamental.
 */
public class SeparationCategory extends AbstractRecipeCategory<SeparationCategory.Recipe> {
	/**
	 * The id is hextale:separation.
	 */
	public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "separation", Recipe.class);

	/** One page per essence, with the reagents that bind it. */
	public record Recipe(Essence essence, List<ItemStack> reagents) {
	}

	public SeparationCategory(IGuiHelper guiHelper) {
		super(TYPE, Component.translatable("jei.hextale.separation"),
				guiHelper.createDrawableItemLike(ModItems.SEPARATOR.get()),
				120, 40);
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
		// The flask shown is a plain stack, so the tooltip line is what names the essence that
		// gets separated.
		builder.addInputSlot(1, 1).setStandardSlotBackground()
				.addItemStack(new ItemStack(ModItems.ESSENCE_FLASK.get()))
				.addRichTooltipCallback((view, tooltip) ->
						tooltip.add(Component.translatable("jei.hextale.separation.mixture",
								ResearchText.essence(recipe.essence()))));
		// Reagents that bind the same essence share one slot and JEI cycles through them.
		builder.addInputSlot(1, 21).setStandardSlotBackground()
				.addItemStacks(recipe.reagents())
				.addRichTooltipCallback((view, tooltip) ->
						tooltip.add(Component.translatable("gui.hextale.separator.binds",
								ResearchText.essence(recipe.essence()))));
		builder.addOutputSlot(96, 1).setOutputSlotBackground()
				.addItemStack(HextaleJeiPlugin.concentrate(recipe.essence()))
				.addRichTooltipCallback((view, tooltip) ->
						tooltip.add(Component.translatable("gui.hextale.port.product.hint")));
		// Waste: the other fundamental plus a little unknown essence
		builder.addOutputSlot(96, 21).setOutputSlotBackground()
				.addItemStack(EssenceFlaskItem.filled(
						EssenceMix.pure(recipe.essence() == Essence.FIRE ? Essence.WATER : Essence.FIRE, 12)
								.plus(EssenceMix.unknown(2))))
				.addRichTooltipCallback((view, tooltip) ->
						tooltip.add(Component.translatable("gui.hextale.port.waste.hint")));
	}

	@Override
	public void createRecipeExtras(IRecipeExtrasBuilder builder, Recipe recipe, IFocusGroup focuses) {
		// The arrow sits between the input column at x 1 and the outputs at x 96, level with the
		// gap between the two rows, and takes 40 ticks per cycle.
		builder.addAnimatedRecipeArrowWidget(40).setPosition(48, 11);
	}
}
