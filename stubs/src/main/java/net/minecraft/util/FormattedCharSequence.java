// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled characters in display order, handed one by one to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every character to the sink; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0, position = 0; i < text.length(); position++) {
                int codePoint = text.codePointAt(i);
                if (!sink.accept(position, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }
}
