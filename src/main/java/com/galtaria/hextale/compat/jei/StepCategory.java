package com.galtaria.hextale.compat.jei;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Simple recipes: inputs in a row joined by plus signs, an arrow, one result, and a note
 * underneath. {@link #type(String)} creates a recipe type for this layout.
 */
public class StepCategory extends AbstractRecipeCategory<StepCategory.Step> {
	/** The page width. */
	public static final int WIDTH = 150;
	/** The y of the slot row. */
	static final int ROW_Y = 5;
	/**
	 * The 34 pitch leaves room for a plus sign 15 left of each later slot. For example, the slot
	 * at 35 has its plus at 20.
	 */
	private static final int INPUT_PITCH = 34;
	static final int ARROW_X = 96;
	static final int RESULT_X = 129;
	static final int NOTE_Y = 31;
	static final int NOTE_COLOR = 0xFF404040;

	private final int noteLines;

	/** A slot whose stacks are alternatives, with an optional tooltip. */
	public record Input(List<ItemStack> stacks, @Nullable Component tooltip) {
		public static Input of(ItemStack... stacks) {
			return new Input(List.of(stacks), null);
		}

		public static Input of(List<ItemStack> stacks, Component tooltip) {
			return new Input(stacks, tooltip);
		}
	}

	/** One step: inputs, one result, a note. */
	public record Step(List<Input> inputs, Input result, Component note) {
		/**
		 * A bare result stack is wrapped as a single-stack slot with no tooltip.
		 */
		public Step(List<Input> inputs, ItemStack result, Component note) {
			this(inputs, Input.of(result), note);
		}
	}

	public StepCategory(IRecipeType<Step> type, Component title, IDrawable icon, int noteLines) {
		// The page grows 10 pixels per note line, so 2 lines give a height of 51.
		super(type, title, icon, WIDTH, NOTE_Y + noteLines * 10);
		this.noteLines = noteLines;
	}

	/** A step recipe type with the given id path. */
	static IRecipeType<Step> type(String path) {
		return IRecipeType.create("hextale", path, Step.class);
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, Step step, IFocusGroup focuses) {
		// Slots sit at 1, 35 and 69. A fourth input would land at 103, past the arrow at 96.
		for (int i = 0; i < step.inputs().size(); i++) {
			slot(builder.addInputSlot(1 + i * INPUT_PITCH, ROW_Y).setStandardSlotBackground(),
					step.inputs().get(i));
		}
		slot(builder.addOutputSlot(RESULT_X, ROW_Y).setOutputSlotBackground(), step.result());
	}

	private static void slot(IRecipeSlotBuilder slot, Input input) {
		slot.addItemStacks(input.stacks());
		// A null tooltip adds no callback at all.
		if (input.tooltip() != null) {
			slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(input.tooltip()));
		}
	}

	@Override
	public void createRecipeExtras(IRecipeExtrasBuilder builder, Step step, IFocusGroup focuses) {
		// Starting at 1 puts plus signs only between inputs, never before the first.
		for (int i = 1; i < step.inputs().size(); i++) {
			builder.addRecipePlusSignWidget().setPosition(1 + i * INPUT_PITCH - 15, ROW_Y + 2);
		}
		builder.addRecipeArrowWidget().setPosition(ARROW_X, ROW_Y);
		// The text box height matches the noteLines * 10 added to the page height.
		builder.addText(step.note(), WIDTH, noteLines * 10)
				.setPosition(0, NOTE_Y)
				.setColor(NOTE_COLOR);
	}
}
