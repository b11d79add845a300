// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Measures and breaks styled text by a per-character width. */
public class StringSplitter {
    private final WidthProvider widths;

    public StringSplitter(WidthProvider widths) {
        this.widths = widths;
    }

    /**
     * Breaks the text into lines no wider than {@code maxWidth}: at the last space that fits (the
     * space itself is dropped), mid-word when a word alone is too wide, and at every newline.
     */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<Piece> chars = new ArrayList<>();
        text.visit((pieceStyle, piece) -> {
            piece.codePoints().forEach(codePoint -> chars.add(new Piece(pieceStyle, codePoint)));
            return Optional.empty();
        }, style);
        List<FormattedText> lines = new ArrayList<>();
        int start = 0;
        while (start < chars.size()) {
            float width = 0;
            int end = start;
            int lastSpace = -1;
            while (end < chars.size() && chars.get(end).codePoint() != '\n') {
                float next = width + widths.width(chars.get(end).codePoint(), chars.get(end).style());
                if (next > maxWidth && end > start) break;
                if (chars.get(end).codePoint() == ' ') lastSpace = end;
                width = next;
                end++;
            }
            if (end < chars.size() && chars.get(end).codePoint() == '\n') {
                lines.add(line(chars, start, end));
                start = end + 1;
            } else if (end < chars.size() && lastSpace > start) {
                lines.add(line(chars, start, lastSpace));
                start = lastSpace + 1;
            } else {
                lines.add(line(chars, start, end));
                start = end;
            }
        }
        if (lines.isEmpty()) lines.add(FormattedText.of(""));
        return lines;
    }

    /** The characters from {@code start} to {@code end}, regrouped into runs of one style. */
    static FormattedText line(List<Piece> chars, int start, int end) {
        List<FormattedText> runs = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        Style runStyle = null;
        for (int i = start; i < end; i++) {
            Piece piece = chars.get(i);
            if (runStyle != null && !piece.style().equals(runStyle)) {
                runs.add(FormattedText.of(run.toString(), runStyle));
                run.setLength(0);
            }
            runStyle = piece.style();
            run.appendCodePoint(piece.codePoint());
        }
        if (runStyle != null) runs.add(FormattedText.of(run.toString(), runStyle));
        return FormattedText.composite(runs);
    }

    record Piece(Style style, int codePoint) {
    }

    /** The width of one character in its style. */
    @FunctionalInterface
    public interface WidthProvider {
        float width(int codePoint, Style style);
    }
}
