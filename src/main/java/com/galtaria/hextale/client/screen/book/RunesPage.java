/*
 * Draws every known rune as a scrolling list inside the book's sky area. render first measures
 * each entry with entryHeight, which wraps the same lines that entry later draws. It sums those
 * heights to clamp the scroll offset, then draws only the entries that overlap the view, inside a
 * scissor box. When the cursor is over a glyph, render returns the rune's formula as a tooltip.
 * scroll only moves the offset; the next render fits it to the real content and view heights.
 */
package com.galtaria.hextale.client.screen.book;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.infusion.InfusionRecipe;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.runework.PickaxeRune;
import com.galtaria.hextale.runework.PylonRune;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Every rune the player knows, as a scrolling list: the mark drawn as a hex glyph, its name, stars and
 * chapter, its effect, and everywhere it is used - pickaxes, pylons and infusion recipes.
 */
final class RunesPage {

    /**
     * Side of the hex sign square in pixels; it also sets the text column's indent and the space
     * left above the header.
     */
    private static final int SIGN = 22;
    private static final int PAD = 8;
    private static final int GAP = 6;
    private static final int TEXT = 0xFFD8D0E8;
    private static final int MUTED = 0xFF9A90B8;
    private static final int USE = 0xFFC8C0DC;

    private final StarBook book;
    private final Font font;
    /**
     * Pixels scrolled down from the top of the list, never negative.
     */
    private int scroll;
    /**
     * Total height of all entries plus gaps from the last render, or 0 when no runes are known;
     * scroll uses it as its only upper bound.
     */
    private int contentHeight;

    RunesPage(StarBook book) {
        this.book = book;
        font = Minecraft.getInstance().font;
    }

    /** What the player can read under the rune: the effect, then every use of it. */
    private List<FormattedCharSequence> lines(ComplexRune rune, int width) {
        // The effect text comes first, then one bulleted line per use, all wrapped to the same
        // width, so entryHeight and entry count the same lines.
        List<FormattedCharSequence> lines = new ArrayList<>(
                font.split(Component.translatable(rune.translationKey() + ".effect"), width));
        for (Component use : uses(rune)) lines.addAll(
                font.split(Component.literal("\u2022 ").append(use).withColor(USE), width));
        return lines;
    }

    /**
     * Uses come in a fixed order: the pickaxe rune, then the pylon rune, then every infusion
     * recipe whose runes include this one. The list is empty when none apply.
     */
    static List<Component> uses(ComplexRune rune) {
        List<Component> uses = new ArrayList<>();
        PickaxeRune pickaxe = PickaxeRune.of(rune);
        if (pickaxe != null) uses.add(Component.translatable("book.hextale.guide.use.pickaxe",
                Component.translatable(pickaxe.descriptionKey())));
        PylonRune pylon = PylonRune.of(rune);
        if (pylon != null) uses.add(Component.translatable("book.hextale.guide.use.pylon",
                Component.translatable(pylon.descriptionKey())));
        for (InfusionRecipe recipe : InfusionRecipes.get(true).values()) {
            if (recipe.runes().contains(rune)) {
                ItemStack result = recipe.result().create();
                uses.add(Component.translatable("book.hextale.guide.use.recipe", result.getHoverName()));
            }
        }
        return uses;
    }

    /** Draws the page; returns the formula tooltip when a mark is hovered, for the book to show on itself. */
    @Nullable List<FormattedCharSequence> render(GuiGraphicsExtractor graphics, RuneKnowledge knowledge,
                                                 int mouseX, int mouseY, long now) {
        // The list starts SIGN + PAD below the sky's top and stops PAD above its bottom.
        int left = book.skyLeft() + PAD;
        int top = book.skyTop() + SIGN + PAD;
        int width = book.skyWidth() - PAD * 2;
        int bottom = book.skyTop() + book.skyHeight() - PAD;
        List<ComplexRune> runes = knowledge.runes();
        Component header = Component.translatable("book.hextale.runes.title", runes.size());
        PixelArt.flush(graphics);
        graphics.text(font, header, left, top, 0xFFE0B85A, true);
        PixelArt.fill(graphics, left, top + 11, left + width, top + 12, PixelArt.argb(0xE0B85A, 0.3f));
        int listTop = top + 16;
        // With no runes, contentHeight becomes 0, so any later scroll call pins the offset back to
        // 0.
        if (runes.isEmpty()) {
            PixelArt.flush(graphics);
            int y = listTop + 6;
            for (FormattedCharSequence line : font.split(
                    Component.translatable("book.hextale.runes.none"), width)) {
                graphics.text(font, line, left, y, MUTED, false);
                y += 10;
            }
            contentHeight = 0;
            return null;
        }
        // The text column starts at x + SIGN + GAP + 2; subtracting 4 more keeps wrapped text
        // clear of the right edge.
        int textWidth = width - SIGN - GAP - 4;
        int viewHeight = bottom - listTop;
        int total = 0;
        for (ComplexRune rune : runes) total += entryHeight(rune, textWidth) + GAP;
        contentHeight = total;
        // With total 300 and viewHeight 120, scroll is held to 0..180, so the last entry's gap
        // ends flush with the bottom.
        scroll = Mth.clamp(scroll, 0, Math.max(0, total - viewHeight));
        PixelArt.flush(graphics);
        graphics.enableScissor(left - 2, listTop, left + width + 2, bottom);
        List<FormattedCharSequence> tooltip = null;
        int y = listTop - scroll;
        for (ComplexRune rune : runes) {
            int height = entryHeight(rune, textWidth);
            // Entries wholly above or below the view are skipped, but y still advances by their
            // height so later entries stay in place.
            if (y + height >= listTop && y < bottom) {
                // The hover box is cut to the visible part of the entry, so a half-hidden entry
                // cannot catch the mouse outside the list.
                boolean hovered = mouseX >= left && mouseX < left + width
                        && mouseY >= Math.max(y, listTop) && mouseY < Math.min(y + height, bottom);
                entry(graphics, rune, knowledge.stars(rune), left, y, width, textWidth, height, hovered, now);
                // Only the glyph column, up to SIGN + 2 pixels from the left edge, shows the
                // tooltip.
                if (hovered && mouseX < left + SIGN + 2) {
                    tooltip = List.of(Component.translatable("rune.hextale.formula",
                            Component.translatable(rune.action().translationKey()),
                            Component.translatable(rune.target().translationKey())).withColor(0x9A90B8)
                            .getVisualOrderText());
                }
            }
            y += height + GAP;
        }
        PixelArt.flush(graphics);
        graphics.disableScissor();
        if (total > viewHeight) {  // a thin scroll rail
            // The bar length follows the visible share of the content: viewHeight 120 and total
            // 300 give 48, but never less than 12. With scroll 90, by = listTop + 72 * 90 / 180 =
            // listTop + 36.
            int bar = Math.max(12, viewHeight * viewHeight / total);
            int by = listTop + (viewHeight - bar) * scroll / Math.max(1, total - viewHeight);
            PixelArt.fill(graphics, left + width + 1, by, left + width + 3, by + bar, PixelArt.argb(0xE0B85A, 0.6f));
        }
        return tooltip;
    }

    private int entryHeight(ComplexRune rune, int textWidth) {
        return Math.max(SIGN + 6, 14 + lines(rune, textWidth).size() * 10 + 4);
    }

    private void entry(GuiGraphicsExtractor graphics, ComplexRune rune, int stars, int x, int y, int width,
                       int textWidth, int height, boolean hovered, long now) {
        int color = rune.color();
        PixelArt.fill(graphics, x - 2, y - 2, x + width + 2, y + height,
                PixelArt.argb(hovered ? 0x1A1630 : 0x0E0C1E, 0.8f));
        PixelArt.fill(graphics, x - 2, y - 2, x - 1, y + height, PixelArt.argb(color, 0.6f));
        // The mark itself, as a slowly pulsing hex glyph.
        float pulse = 0.5f + 0.5f * Mth.sin(now / 600f + rune.index());
        PixelArt.hex(graphics, x + 2 + SIGN / 2, y + 2 + SIGN / 2, SIGN,
                PixelArt.argb(PixelArt.mix(color, 0x06050D, 0.75f), 1f),
                PixelArt.argb(PixelArt.mix(color, 0xFFFFFF, 0.2f * pulse), 1f));
        PixelArt.glyph(graphics, rune, x + 6, y + 6, 14,
                PixelArt.argb(PixelArt.mix(color, 0xFFFFFF, 0.15f), 1f), 0xFF000000);
        PixelArt.flush(graphics);
        int tx = x + SIGN + GAP + 2;
        Component name = Component.translatable(rune.translationKey()).withColor(color)
                .append(" ").append(StarBook.stars(stars));
        graphics.text(font, name, tx, y + 1, 0xFFFFFFFF, true);
        // Which chapter it comes from, as a roman numeral.
        Component chapter = Component.translatable("book.hextale.quest.pickaxe_rune.chapter",
                "I".repeat(ResearchBook.chapter(rune)));
        graphics.text(font, chapter, x + width - font.width(chapter), y + 1, MUTED, false);
        int ly = y + 14;
        for (FormattedCharSequence line : lines(rune, textWidth)) {
            graphics.text(font, line, tx, ly, TEXT, false);
            ly += 10;
        }
    }

    /** Clamping waits for the next draw, when the real content height is known. */
    void scroll(double amount) {
        // Each wheel unit moves 14 pixels, and a positive amount scrolls up. Until the next
        // render, contentHeight is the only cap.
        scroll = Math.max(0, Math.min(Math.max(0, contentHeight), scroll - (int) Math.round(amount * 14)));
    }
}
