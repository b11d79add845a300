/*
 * Builds a JEI page for each holder and each rune it takes. setRecipe shows the holder's items
 * before and after the rune is burned in at level 1, plus the stele and the altar as stations.
 * draw paints the page from top to bottom and carries a running y through each section, so the
 * cost band's height depends on how many lines the description wraps to. getTooltip cannot read
 * that y, so costTop recomputes it, and its constants must change together with those in draw.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.PickaxeRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.RuneHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Burning a rune into a holder's items at the rune stele, with the Hextech altar as a
 * station. The page shows the rune, its description, the cost and value per star level,
 * the runes it clashes with and the holder's note.
 */
public class RuneBurningCategory extends AbstractRecipeCategory<RuneBurningCategory.Recipe> {
	public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "rune_burning", Recipe.class);

	private static final int WIDTH = 168;
	private static final int HEIGHT = 124;

	/**
	 * GOLD has no alpha byte and always goes through PixelArt.argb. INK and MUTED already carry
	 * full alpha because they go straight to text calls.
	 */
	private static final int GOLD = 0xF0C24A;
	private static final int INK = 0xFF3C3850;
	private static final int MUTED = 0xFF6A6480;

	/** One recipe per holder and each rune it takes. */
	public record Recipe(RuneHolder holder, ComplexRune rune) {
		String descriptionKey() {
			return holder.descriptionKey(rune);
		}

		String valueKey() {
			return holder.valueKey(rune);
		}

		String amount(int stars) {
			return holder.amount(rune, stars);
		}

		/** Every burnable recipe. */
		static List<Recipe> all() {
			// Recipes are ordered by RuneHolder.values() and then by each holder's takes() order.
			var out = new ArrayList<Recipe>();
			for (var holder : RuneHolder.values()) {
				for (var rune : holder.takes()) {
					out.add(new Recipe(holder, rune));
				}
			}
			return out;
		}
	}

	public RuneBurningCategory(IGuiHelper guiHelper) {
		super(TYPE, Component.translatable("jei.hextale.rune_burning"),
				guiHelper.createDrawableItemLike(ModItems.RUNE_STELE.get()),
				WIDTH, HEIGHT);
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
		var before = recipe.holder().items();
		var after = before.stream()
				.map(stack -> {
					// Each result is a copy, so the input stacks listed in the first slot keep no
					// runes. The copy gets a rune set holding only this rune at 1.
					ItemStack out = stack.copy();
					recipe.holder().set(out, PickaxeRunes.EMPTY.with(recipe.rune(), 1));
					return out;
				})
				.toList();
		builder.addInputSlot(4, 4).setStandardSlotBackground()
				.addItemStacks(before);
		builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, 40, 4)
				.add(new ItemStack(ModItems.RUNE_STELE.get()));
		builder.addOutputSlot(98, 4).setOutputSlotBackground()
				.addItemStacks(after);
		builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, 148, 4)
				.add(new ItemStack(ModItems.HEXTECH_ALTAR.get()));
	}

	@Override
	public void draw(Recipe rune, IRecipeSlotsView slots, GuiGraphicsExtractor graphics,
					 double mouseX, double mouseY) {
		Font font = Minecraft.getInstance().font;
		var r = rune.rune();

		// + between the input and the stele, arrow between the rune glyph and the result
		plus(graphics, 29, 13);
		// The 14-pixel glyph sits at x 60–74. The gold shaft runs from x 78 to 90, and the loop
		// adds a head that narrows from y 9–17 at x 90 to y 12–14 at x 93.
		PixelArt.glyph(graphics, r, 60, 5, 14, PixelArt.argb(r.color(), 1f), 0xFF000000);
		PixelArt.fill(graphics, 78, 12, 90, 14, PixelArt.argb(GOLD, 1f));
		for (int i = 0; i < 4; i++) {
			PixelArt.fill(graphics, 90 + i, 9 + i, 91 + i, 17 - i, PixelArt.argb(GOLD, 1f));
		}
		// The pixel fills are flushed before any text is drawn on the page.
		PixelArt.flush(graphics);

		int y = 28;
		graphics.text(font, Component.translatable(r.translationKey()), 4, y, 0xFF000000 | r.color(), true);
		// The chapter number is written as repeated I's, so chapter 3 shows as "III",
		// right-aligned to x 164.
		var chapter = Component.translatable("book.hextale.quest.pickaxe_rune.chapter",
				"I".repeat(ResearchBook.chapter(r)));
		graphics.text(font, chapter, 164 - font.width(chapter), y, MUTED, false);
		y += 12;
		// The description starts at y 40 and wraps at 160 pixels, with 10 pixels per line.
		for (var line : font.split(Component.translatable(rune.descriptionKey()), 160)) {
			graphics.text(font, line, 4, y, INK, false);
			y += 10;
		}

		// Value and cost per essence, one column for each star level; amounts scale with
		// the star count. Clash note below.
		y = Math.max(y, 60) + 2;
		// The cost is read once at one star and multiplied by the star count for each column. With
		// two description lines y reaches 60, so the band starts at 62.
		Map<Essence, Integer> cost = rune.holder().cost(r, 1).asMap();
		var columnWidth = 53;
		// Three columns of 53 pixels span x 4–163, inside the 33-pixel grey band.
		PixelArt.fill(graphics, 4, y - 2, WIDTH - 4, y + 31, PixelArt.argb(0x8B8B8B, 0.35f));
		PixelArt.flush(graphics);
		for (int star = 1; star <= 3; star++) {
			// The column centres are 30, 83 and 136.
			var centre = 4 + (star - 1) * columnWidth + columnWidth / 2;
			graphics.centeredText(font, Component.literal("★".repeat(star)), centre, y, 0xFFF0C24A);
			var payoff = Component.translatable(rune.valueKey(), rune.amount(star));
			graphics.text(font, payoff, centre - font.width(payoff) / 2, y + 10, 0xFF000000, false);
			int width = 0;
			// This measures the icon row so it can be centred. Each entry takes a 9-pixel icon, a
			// 2-pixel gap, its text and 4 pixels of spacing, and the last 4 are dropped in ex.
			for (int mb : cost.values()) {
				width += 11 + font.width(amountText(mb * star, cost.size())) + 4;
			}
			int ex = centre - (width - 4) / 2;
			for (var entry : cost.entrySet()) {
				var text = amountText(entry.getValue() * star, cost.size());
				PixelArt.essence(graphics, entry.getKey(), ex, y + 20, 9,
						PixelArt.argb(entry.getKey().color(), 1f));
				PixelArt.flush(graphics);
				graphics.text(font, text, ex + 9 + 2, y + 21, INK, false);
				ex += 9 + 2 + font.width(text) + 4;
			}
		}
		// Adding 35 moves y past the band, which ends at y+31.
		y += 35;
		var clashes = new StringBuilder();
		for (var other : PickaxeRune.values()) {
			// The rune's own entry is skipped, and any other clashing rune is added to a
			// comma-separated list.
			if (rune.holder().clashes(r, other.rune()) && other.rune() != r) {
				clashes.append(clashes.isEmpty() ? "" : ", ")
						.append(Component.translatable(other.rune().translationKey()).getString());
			}
		}
		if (!clashes.isEmpty()) {
			for (var line : font.split(Component.translatable("jei.hextale.rune_burning.clash",
					clashes.toString()), 160)) {
				graphics.text(font, line, 4, y, 0xFFB03A2E, false);
				y += 10;
			}
		}
		var note = rune.holder().jeiNoteKey();
		// The note's text receives the holder's slot count as its argument.
		for (var line : font.split(Component.translatable(note, rune.holder().slots()), 160)) {
			graphics.text(font, line, 4, y, MUTED, false);
			y += 10;
		}
	}

	// Essence names as tooltip over the cost row.
	@Override
	public void getTooltip(ITooltipBuilder tooltip, Recipe rune, IRecipeSlotsView slots,
						   double mouseX, double mouseY) {
		// Negative coordinates are rejected before the hit test.
		if (mouseY < 0 || mouseX < 0) {
			return;
		}
		int top = costTop(rune);
		// Hovering anywhere on the 10-pixel icon row lists every essence in the cost, not just the
		// one under the cursor.
		if (mouseY >= top && mouseY < top + 10 && mouseX >= 4 && mouseX < WIDTH - 4) {
			for (var essence : rune.holder().cost(rune.rune(), 1).asMap().keySet()) {
				tooltip.add(Component.translatable(essence.translationKey()).withColor(essence.color()));
			}
		}
	}

	// With a single essence the amount carries its unit.
	private static String amountText(int mb, int essences) {
		// With two essences, 100 shows as "100". With one essence it shows as "100 mB".
		return essences > 1 ? Integer.toString(mb) : mb + " mB";
	}

	private static int costTop(Recipe rune) {
		int lines = Minecraft.getInstance().font.split(
				Component.translatable(rune.descriptionKey()), 160).size();
		// This mirrors draw: the description starts at 40, the band has a floor of 60, plus 2, and
		// the icons sit 20 lower. With one line this gives max(50, 60) + 2 + 20 = 82.
		return Math.max(40 + lines * 10, 60) + 2 + 20;
	}

	/**
	 * Draws an 8-by-2 bar and a 2-by-8 bar crossing at (cx, cy).
	 */
	private static void plus(GuiGraphicsExtractor graphics, int cx, int cy) {
		int color = PixelArt.argb(GOLD, 1f);
		PixelArt.fill(graphics, cx - 4, cy - 1, cx + 4, cy + 1, color);
		PixelArt.fill(graphics, cx - 1, cy - 4, cx + 1, cy + 4, color);
	}
}
