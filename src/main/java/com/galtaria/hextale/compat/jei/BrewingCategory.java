/*
 * Shows the crucible's brewing recipes in JEI. Each page has a column of essence amounts, a
 * catalyst slot and a chem vial filled with the recipe's brew and dose count, plus a line naming
 * the required heat. The essence row count is fixed once at construction from all brew recipes. It
 * is then passed to every EssenceColumn call, so the page height, slots, arrows and drawn amounts
 * share one layout. setRecipe places the slots, createRecipeExtras adds the arrows and heat text,
 * and draw paints the amount labels each frame.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.crafting.BrewRecipe;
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

/** The crucible's brewing recipes, bottled into chem vials. */
public class BrewingCategory extends AbstractRecipeCategory<BrewingCategory.Recipe> {
    public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "brewing", Recipe.class);

    /**
     * Keeps the identifier beside the recipe so getIdentifier can return it.
     */
    public record Recipe(Identifier id, BrewRecipe recipe) {
        /** The recipe's essence amounts as column entries. */
        List<Map.Entry<Essence, Integer>> essences() {
            // Recomputed on each call, since setRecipe and draw each ask for the entries and both
            // must get the same order.
            return EssenceColumn.entries(recipe.essences().asMap());
        }
    }

    /**
     * Shared by every page of this category, so all brewing pages have the same height.
     */
    private final int rows;

    public BrewingCategory(IGuiHelper guiHelper) {
        // Rows come from the essence maps of every brew recipe in BrewRecipe.ALL at construction
        // time, so later changes to that collection do not resize the page.
        this(guiHelper, EssenceColumn.rows(BrewRecipe.ALL.get(true).values().stream()
                .map(recipes -> recipes.essences().asMap()).toList()));
    }

    private BrewingCategory(IGuiHelper guiHelper, int rows) {
        // The extra 14 pixels hold the heat line, which starts 4 pixels below the column and is 10
        // pixels tall.
        super(TYPE, Component.translatable("jei.hextale.brewing"),
                guiHelper.createDrawableItemLike(ModItems.CHEM_VIAL.get()), 150, EssenceColumn.height(rows) + 14);
        this.rows = rows;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        EssenceColumn.addEssences(builder, recipe.essences(), rows);

        // The catalyst and the vial share the column's middle height, so they line up with the
        // arrows.
        int y = EssenceColumn.middle(rows);
        builder.addInputSlot(72, y).setStandardSlotBackground().add(recipe.recipe().catalyst())
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.hextale.crucible.catalyst")));
        builder.addOutputSlot(129, y).setOutputSlotBackground()
                .add(ChemVialItem.of(recipe.recipe().brew(), recipe.recipe().doses()))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.hextale.brewing.bottled")));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, Recipe recipe, IFocusGroup focuses) {
        EssenceColumn.addArrows(builder, rows);

        int level = recipe.recipe().heat();
        // Heat levels of 5 and above use the heat_only wording. The level also picks the
        // translated name, so level 3 reads block.hextale.crucible.heat.3.
        String key = level >= 5 ? "jei.hextale.brewing.heat_only" : "jei.hextale.brewing.heat";
        builder.addText(Component.translatable(key,
                        Component.translatable("block.hextale.crucible.heat." + level)), 150, 10)
                .setPosition(0, EssenceColumn.height(rows) + 4)
                .setColor(0xFF8A4A1C);
    }

    @Override
    public void draw(Recipe recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        // Amount text is painted here rather than as slots, using the same entries and rows as
        // setRecipe.
        EssenceColumn.drawAmounts(graphics, recipe.essences(), rows);
    }

    @Override
    public Identifier getIdentifier(Recipe recipe) {
        return recipe.id();
    }
}
