package com.galtaria.hextale.compat.jei;

import com.galtaria.hextale.item.EssenceItem;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A column of essence input slots, with the amount of each essence drawn beside its slot.
 */
final class EssenceColumn {
    /**
     * Vertical pitch of one slot row in pixels; slot positions and amount text both step by it.
     */
    static final int ROW = 18;
    static final int CATALYST_X = 72;

    /** A column never has fewer rows than this. */
    static final int MIN_ROWS = 3;

    private EssenceColumn() {}

    /** The column's row count: the fullest recipe, never under {@link #MIN_ROWS} rows. */
    static int rows(List<? extends Map<Essence, Integer>> recipes) {
        int rows = MIN_ROWS;
        for (Map<Essence, Integer> essences : recipes) {
            rows = Math.max(rows, essences.size());
        }
        return rows;
    }

    /**
     * Copies into a list so addEssences and drawAmounts walk the same entries by index; give both
     * the same list.
     */
    static List<Map.Entry<Essence, Integer>> entries(Map<Essence, Integer> essences) {
        return new ArrayList<>(essences.entrySet());
    }

    /** Pixels the column takes for the given number of rows. */
    static int height(int rows) {
        return rows * ROW;
    }

    /**
     * Centers a shorter list: rows 4, count 2 gives 1 + 2 * 18 / 2 = 19. The multiply comes before
     * the divide, and ROW is even, so the result is exact.
     */
    private static int top(int count, int rows) {
        return 1 + (rows - count) * ROW / 2;
    }

    /**
     * Centers a 16-pixel widget on the column: 3 rows gives 54 / 2 - 8 = 19.
     */
    static int middle(int rows) {
        return height(rows) / 2 - 8;
    }

    static void addEssences(IRecipeLayoutBuilder builder, List<Map.Entry<Essence, Integer>> essences,
                            int rows) {
        int top = top(essences.size(), rows);
        for (int i = 0; i < essences.size(); i++) {
            var entry = essences.get(i);
            builder.addInputSlot(1, top + i * ROW)
                    .setStandardSlotBackground()
                    .add(EssenceItem.of(entry.getKey()))
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                            Component.translatable("jei.hextale.crucible.essence",
                                    entry.getValue())));
        }
    }

    /** The plus and the arrow into the middle of the page. */
    static void addArrows(IRecipeExtrasBuilder builder, int rows) {
        int y = middle(rows);
        builder.addRecipePlusSignWidget().setPosition(56, y + 2);
        builder.addRecipeArrowWidget().setPosition(96, y);
    }

    static void drawAmounts(GuiGraphicsExtractor graphics, List<Map.Entry<Essence, Integer>> essences,
                            int rows) {
        var font = Minecraft.getInstance().font;
        int top = top(essences.size(), rows);
        for (int i = 0; i < essences.size(); i++) {
            var entry = essences.get(i);
            // The high byte forces full alpha onto the essence color; the + 5 puts the text level
            // with its slot.
            graphics.text(font, entry.getValue() + " mB", 21, top + i * ROW + 5,
                    0xFF000000 | entry.getKey().color(), true);
        }
    }
}
