/*
 * Registers the JEI page for infusion rituals and lays each one out as a ritual circle. setRecipe
 * places the pedestal slots on a ring of radius RING around the altar slot at (CX, CY), with the
 * result and the altar block to the right. draw traces that same ring, an arrow toward the result,
 * then stacks essence amounts and rune names in rows from TOP down, each section starting below
 * the last. The ritual time comes from a Ritual.Plan built only from the recipe's pedestal count
 * and essences.
 */
package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.infusion.InfusionRecipe;
import com.galtaria.hextale.infusion.Ritual;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.Essence;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Shows what a ritual needs ({@link InfusionRecipe#totalEssences() essence}, altar and
 * pedestal items, runes) and what it makes, drawn as a ritual circle: the pedestals
 * ring the altar.
 */
public class InfusionCategory extends AbstractRecipeCategory<InfusionCategory.Recipe> {

    /** A recipe together with its id. */
    public record Recipe(Identifier id, InfusionRecipe recipe) {
    }

    /**
     * Shared by this category and by whatever registers infusion recipes under it.
     */
    public static final IRecipeType<Recipe> TYPE = IRecipeType.create("hextale", "infusion", Recipe.class);

    private static final int WIDTH = 160;
    private static final int HEIGHT = 140;

    // The ritual circle, centred on the altar slot.
    private static final int RING = 28;
    /**
     * Altar centre; pedestal and ring coordinates are offsets from here.
     */
    private static final int CX = 44;
    private static final int CY = 36;

    /**
     * First y of the essence rows, below the circle, whose bottom edge is CY + RING = 64.
     */
    private static final int TOP = 72;
    private static final int ESSENCES_PER_ROW = 3;
    private static final int RUNES_PER_ROW = 2;

    public InfusionCategory(IGuiHelper guiHelper) {
        super(TYPE, Component.translatable("jei.hextale.infusion"),
                guiHelper.createDrawableItemLike(ModItems.HEXTECH_ALTAR.get()), WIDTH, HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe entry, IFocusGroup focuses) {
        InfusionRecipe recipe = entry.recipe();
        List<Ingredient> pedestals = recipe.pedestals();
        for (int i = 0; i < pedestals.size(); i++) {
            // Pedestal angles start straight up and step clockwise, evenly spaced: with 4
            // pedestals, i = 0 lands at (36, 0) and i = 1 at (64, 28), after the -8 that turns a
            // centre point into a 16 px slot's corner.
            double angle = Math.PI * 2 * i / pedestals.size();
            int x = CX + (int) Math.round(Math.sin(angle) * RING) - 8;
            int y = CY - (int) Math.round(Math.cos(angle) * RING) - 8;
            builder.addInputSlot(x, y).setStandardSlotBackground().add(pedestals.get(i));
        }

        Ingredient center = recipe.center();
        builder.addInputSlot(CX - 8, CY - 8).setStandardSlotBackground().add(center);
        // The result is shown for the first item the altar ingredient accepts.
        ItemStack shown = center.items().findFirst().map(ItemStack::new).orElse(ItemStack.EMPTY);
        // Output sits at (130, 28), level with the altar.
        builder.addOutputSlot(WIDTH - 30, CY - 8).setOutputSlotBackground().add(recipe.resultFor(shown));
        // Altar block shown as the crafting station, stacked above the output at y 4.
        builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, WIDTH - 30, CY - 32)
                .add(new ItemStack(ModItems.HEXTECH_ALTAR.get()));
    }

    @Override
    public void draw(Recipe entry, IRecipeSlotsView recipeSlotsView, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        InfusionRecipe recipe = entry.recipe();
        Font font = Minecraft.getInstance().font;

        // The ritual circle the pedestals stand on.
        for (int a = 0; a < 56; a++) {
            // 56 one-pixel dots at the pedestals' radius, so the slots sit on the drawn ring.
            double angle = Math.PI * 2 * a / 56;
            int x = CX + (int) Math.round(Math.sin(angle) * RING);
            int y = CY - (int) Math.round(Math.cos(angle) * RING);
            PixelArt.fill(graphics, x, y, x + 1, y + 1, PixelArt.argb(0x5cc8f2, 0.5f));
        }
        // The flow arrow from the altar out to the result.
        int ax = CX + RING + 24;
        PixelArt.fill(graphics, ax, CY - 1, ax + 18, CY + 1, PixelArt.argb(0xf0c24a, 1));
        for (int i = 0; i < 5; i++) {
            PixelArt.fill(graphics, ax + 18 + i, CY - 4 + i, ax + 19 + i, CY + 4 - i, PixelArt.argb(0xf0c24a, 1));
        }

        // The essences the ritual draws.
        int y = TOP;
        // With 3 per row each essence gets 53 px; the fourth essence goes to (0, TOP + 11).
        int column = WIDTH / ESSENCES_PER_ROW;
        int i = 0;
        Map<Essence, Integer> essences = recipe.totalEssences().asMap();
        for (Map.Entry<Essence, Integer> essence : essences.entrySet()) {
            int x = i % ESSENCES_PER_ROW * column;
            int ey = y + i / ESSENCES_PER_ROW * 11;
            PixelArt.essence(graphics, essence.getKey(), x, ey, 9, PixelArt.argb(essence.getKey().color(), 1));
            PixelArt.flush(graphics);
            // Alpha is forced to opaque because the essence colour is used as a bare RGB value.
            graphics.text(font, essence.getValue() + " mB", x + 11, ey + 1, 0xff000000 | essence.getKey().color(), true);
            i++;
        }
        // Advances past the essence rows, rounding up, plus 2 px: 4 essences take 2 rows, so y
        // becomes 72 + 22 + 2 = 96.
        y += ((essences.size() + ESSENCES_PER_ROW - 1) / ESSENCES_PER_ROW) * 11 + 2;

        // The runes the recipe needs.
        List<ComplexRune> runes = recipe.runes();
        // Two runes per row, 80 px each; names are cut to 64 px so they stay inside their column
        // beside the 11 px glyph.
        int runeColumn = 160 / RUNES_PER_ROW;
        for (int r = 0; r < runes.size(); r++) {
            ComplexRune rune = runes.get(r);
            int x = r % RUNES_PER_ROW * runeColumn;
            int ry = y + r / RUNES_PER_ROW * 13;
            PixelArt.glyph(graphics, rune, x, ry, 11, PixelArt.argb(rune.color(), 1), 0xff000000);
            PixelArt.flush(graphics);
            FormattedCharSequence name = Language.getInstance().getVisualOrder(
                    font.substrByWidth(Component.translatable(rune.translationKey()), runeColumn - 16));
            graphics.text(font, name, x + 14, ry + 2, 0xff000000 | rune.color(), true);
        }
        // The runes label and its extra row are drawn only when the recipe lists runes.
        if (!runes.isEmpty()) {
            y += ((runes.size() + RUNES_PER_ROW - 1) / RUNES_PER_ROW) * 13;
            graphics.text(font, Component.translatable("jei.hextale.infusion.runes"), 0, y + 1, 0xff7a7498, false);
        }
        PixelArt.flush(graphics);

        // The plan gets one null per pedestal and no altar item or stack, only enough to compute a
        // duration from pedestal count and essences.
        int ticks = new Ritual.Plan(Ritual.Kind.INFUSE, null, Collections.nCopies(recipe.pedestals().size(), null),
                recipe.totalEssences(), ItemStack.EMPTY).duration();
        // Ticks become seconds at 20 per second, one decimal: 90 ticks shows "4.5".
        graphics.text(font, Component.translatable("jei.hextale.infusion.time",
                String.format("%.1f", ticks / 20f)), CX + RING + 20, CY - 28, 0xff7a7498, false);
    }
}
