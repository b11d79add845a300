package com.galtaria.hextale.client.screen;

import com.galtaria.hextale.client.render.PixelArt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class HexPlate {
    /**
     * The base colours here are RGB only and go through PixelArt.argb with an alpha, while TITLE,
     * TEXT, MUTED and GOLD already carry a 0xFF alpha byte and are passed straight to text or fill
     * calls.
     */
    public static final int BRASS = 0xC29445;
    public static final int BRASS_LIGHT = 0xF8E3A0;
    public static final int BRASS_DARK = 0x4A3312;
    public static final int PANEL = 0x16121F;
    public static final int TITLE = 0xFFF8E3A0;
    public static final int TEXT = 0xFFE8E0F0;
    public static final int MUTED = 0xFF9A90B8;
    public static final int GOLD = 0xFFE9C66D;
    /**
     * Matches the inset of the final PANEL fill in plate, so content placed BORDER pixels inside a
     * plate lands on the dark panel.
     */
    public static final int BORDER = 4;

    private static final String ELLIPSIS = "…";

    private HexPlate() {
    }

    /**
     * Fills are layered from the outside in: a 1px dark outline, a brass body, light 1px strips
     * along the top and left, a dark ring at inset 3, then the panel at inset 4. For a 176-wide
     * plate at x=0, the panel spans x 4 to 172.
     */
    public static void plate(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        PixelArt.fill(graphics, x, y, x + w, y + h, PixelArt.argb(BRASS_DARK, 1f));
        PixelArt.fill(graphics, x + 1, y + 1, x + w - 1, y + h - 1, PixelArt.argb(BRASS, 1f));
        PixelArt.fill(graphics, x + 1, y + 1, x + w - 1, y + 2, PixelArt.argb(BRASS_LIGHT, 1f));
        PixelArt.fill(graphics, x + 1, y + 1, x + 2, y + h - 1, PixelArt.argb(BRASS_LIGHT, 1f));
        PixelArt.fill(graphics, x + 3, y + 3, x + w - 3, y + h - 3, PixelArt.argb(BRASS_DARK, 1f));
        PixelArt.fill(graphics, x + 4, y + 4, x + w - 4, y + h - 4, PixelArt.argb(PANEL, 1f));
    }

    public static void divider(GuiGraphicsExtractor graphics, int x, int y, int w) {
        PixelArt.fill(graphics, x + 4, y, x + w - 4, y + 1, PixelArt.argb(BRASS, 0.5f));
    }

    /**
     * The inner fill covers everything but a 1px border, so the lighter right column and bottom
     * row stay visible while the top and left edges keep the darker base colour.
     */
    public static void well(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        PixelArt.fill(graphics, x, y, x + w, y + h, PixelArt.argb(0x0A0810, 1f));
        PixelArt.fill(graphics, x + w - 1, y + 1, x + w, y + h, PixelArt.argb(0x4A4060, 1f));
        PixelArt.fill(graphics, x + 1, y + h - 1, x + w, y + h, PixelArt.argb(0x4A4060, 1f));
        PixelArt.fill(graphics, x + 1, y + 1, x + w - 1, y + h - 1, PixelArt.argb(0x1E1A2A, 1f));
    }

    /**
     * Starts 1px before the item position and is 18 square, so a 16px item drawn at (x, y) sits
     * exactly inside the 1px border.
     */
    public static void slot(GuiGraphicsExtractor graphics, int x, int y) {
        well(graphics, x - 1, y - 1, 18, 18);
    }

    /**
     * Adds a 22px brass frame with light top and left strips starting 3px outside the item
     * position, then draws a normal slot on top of it.
     */
    public static void outputSlot(GuiGraphicsExtractor graphics, int x, int y) {
        PixelArt.fill(graphics, x - 3, y - 3, x + 19, y + 19, PixelArt.argb(BRASS_DARK, 1f));
        PixelArt.fill(graphics, x - 2, y - 2, x + 18, y + 18, PixelArt.argb(BRASS, 1f));
        PixelArt.fill(graphics, x - 2, y - 2, x + 18, y - 1, PixelArt.argb(BRASS_LIGHT, 1f));
        PixelArt.fill(graphics, x - 2, y - 2, x - 1, y + 18, PixelArt.argb(BRASS_LIGHT, 1f));
        slot(graphics, x, y);
    }

    /**
     * Draws nothing when the cell is neither chosen nor hovered. A chosen cell gets an opaque GOLD
     * outline; a hovered one gets brass at 0.7 alpha.
     */
    public static void cell(GuiGraphicsExtractor graphics, int x, int y, int size, boolean chosen, boolean hovered) {
        if (!chosen && !hovered) {
            return;
        }
        PixelArt.fill(graphics, x, y, x + size, y + size, chosen ? GOLD : PixelArt.argb(BRASS, 0.7f));
        PixelArt.fill(graphics, x + 1, y + 1, x + size - 1, y + size - 1, PixelArt.argb(chosen ? 0x2E2440 : 0x221B30, 1f));
    }

    public static void button(GuiGraphicsExtractor graphics, Font font, int x, int y, int w, int h, Component text, boolean hovered, boolean active) {
        // A disabled button ignores hover for its rim and text colour, and its inner fill only
        // lightens when the button is both hovered and active.
        int rim = !active ? 0x5A4A3A : hovered ? BRASS_LIGHT : BRASS;
        // The two rim fills are each 1px short at one axis, so together they leave the four corner
        // pixels unpainted and give the button clipped corners.
        PixelArt.fill(graphics, x + 1, y, x + w - 1, y + h, PixelArt.argb(rim, 1f));
        PixelArt.fill(graphics, x, y + 1, x + w, y + h - 1, PixelArt.argb(rim, 1f));
        PixelArt.fill(graphics, x + 1, y + 1, x + w - 1, y + h - 1, PixelArt.argb(hovered && active ? 0x2E2440 : 0x221B30, 1f));
        PixelArt.flush(graphics);
        int colour = !active ? 0xFF7A7090 : hovered ? 0xFFFFF6D6 : TEXT;
        // The label is fitted to w - 6 pixels, the same width ItemFilterScreen passes to cut to
        // decide whether a tooltip must show the full label. (h - 8) / 2 centres an 8px text line
        // vertically, so h = 14 gives an offset of 3.
        graphics.centeredText(font, fit(font, text, w - 6), x + w / 2, y + (h - 8) / 2, colour);
    }

    /**
     * Text that fits is returned unchanged. Otherwise it keeps as much as fits in width minus the
     * ellipsis width, clamped at 0, then appends the ellipsis in the text's own style. For
     * example, a 90px width with a 6px ellipsis cuts the text to 84px.
     */
    public static FormattedCharSequence fit(Font font, Component text, int width) {
        if (font.width(text) <= width) {
            return text.getVisualOrderText();
        }
        FormattedText cut = font.substrByWidth(text, Math.max(0, width - font.width(ELLIPSIS)));
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, FormattedText.of(ELLIPSIS, text.getStyle())));
    }

    /**
     * Repeats the width test from fit, so it is true exactly when fit would add an ellipsis.
     */
    public static boolean cut(Font font, Component text, int width) {
        return font.width(text) > width;
    }

    public static void line(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int width, int colour, boolean shadow) {
        graphics.text(font, fit(font, text, width), x, y, colour, shadow);
    }

    public static void centered(GuiGraphicsExtractor graphics, Font font, Component text, int cx, int y, int width, int colour) {
        graphics.centeredText(font, fit(font, text, width), cx, y, colour);
    }

    /**
     * At most maxLines lines are returned, and maxLines of 0 or less gives an empty list. Only the
     * last kept line gets an ellipsis, and only when more wrapped lines were dropped. For example,
     * four wrapped parts with maxLines 2 keep parts 0 and 1, and part 1 is shortened and ends in
     * the ellipsis.
     */
    public static List<FormattedCharSequence> wrap(Font font, Component text, int width, int maxLines) {
        List<FormattedText> parts = font.getSplitter().splitLines(text, width, text.getStyle());
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int i = 0; i < parts.size() && i < maxLines; i++) {
            FormattedText part = parts.get(i);
            if (i == maxLines - 1 && parts.size() > maxLines) {
                FormattedText cut = font.substrByWidth(part, Math.max(0, width - font.width(ELLIPSIS)));
                part = FormattedText.composite(cut, FormattedText.of(ELLIPSIS, text.getStyle()));
            }
            lines.add(Language.getInstance().getVisualOrder(part));
        }
        return lines;
    }

    /**
     * Returns the y just below the last drawn line. Two lines starting at y = 80 return 100.
     */
    public static int paragraph(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int width, int maxLines, int colour) {
        for (FormattedCharSequence line : wrap(font, text, width, maxLines)) {
            graphics.text(font, line, x, y, colour, false);
            y += 10;
        }
        return y;
    }

    public static int centeredParagraph(GuiGraphicsExtractor graphics, Font font, Component text, int cx, int y, int width, int maxLines, int colour) {
        for (FormattedCharSequence line : wrap(font, text, width, maxLines)) {
            graphics.centeredText(font, line, cx, y, colour);
            y += 10;
        }
        return y;
    }
}
