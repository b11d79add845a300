// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.StringSplitter;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * The game font, measuring text: no glyphs are loaded here, so every character is
 * {@link #CHAR_WIDTH} pixels wide (bold adds one).
 */
public class Font {
    /** The advance of one character, in GUI pixels. */
    private static final int CHAR_WIDTH = 6;
    private final StringSplitter splitter = new StringSplitter(Font::charWidth);

    private static float charWidth(int codePoint, Style style) {
        return CHAR_WIDTH + (style.isBold() ? 1 : 0);
    }

    public int width(String text) {
        return width(FormattedText.of(text));
    }

    public int width(FormattedText text) {
        float[] width = {0};
        text.visit((style, piece) -> {
            piece.codePoints().forEach(codePoint -> width[0] += charWidth(codePoint, style));
            return Optional.empty();
        }, Style.EMPTY);
        return (int) Math.ceil(width[0]);
    }

    public int width(FormattedCharSequence text) {
        float[] width = {0};
        text.accept((position, style, codePoint) -> {
            width[0] += charWidth(codePoint, style);
            return true;
        });
        return (int) Math.ceil(width[0]);
    }

    /** The text broken into lines no wider than {@code maxWidth}, in display order. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (FormattedText line : splitter.splitLines(text, maxWidth, Style.EMPTY)) {
            lines.add(Language.getInstance().getVisualOrder(line));
        }
        return lines;
    }

    /** The longest start of the text no wider than {@code maxWidth}, keeping its styles. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        List<FormattedText> kept = new ArrayList<>();
        float[] width = {0};
        text.visit((style, piece) -> {
            int end = 0;
            while (end < piece.length()) {
                int codePoint = piece.codePointAt(end);
                float next = width[0] + charWidth(codePoint, style);
                if (next > maxWidth) break;
                width[0] = next;
                end += Character.charCount(codePoint);
            }
            if (end > 0) kept.add(FormattedText.of(piece.substring(0, end), style));
            return end < piece.length() ? Optional.of(Boolean.TRUE) : Optional.empty();
        }, Style.EMPTY);
        return FormattedText.composite(kept);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return substrByWidth(FormattedText.of(text), maxWidth).getString();
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    /** How text is drawn in the world. */
    public enum DisplayMode {
        NORMAL
    }
}
