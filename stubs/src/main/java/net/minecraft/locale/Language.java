// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.util.Map;
import java.util.Optional;

/**
 * The current language: translation texts by key. No language files are loaded here, so the
 * default language knows no key and every key reads as itself.
 */
public abstract class Language {
    private static Language instance = new Language() {
        @Override public String getOrDefault(String key, String fallback) { return fallback; }
        @Override public boolean has(String key) { return false; }
        @Override public boolean isDefaultRightToLeft() { return false; }
        @Override public Map<String, String> getLanguageData() { return Map.of(); }
    };

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public abstract Map<String, String> getLanguageData();

    /** A translation that is a component rather than a text; none here. */
    public Component getComponent(String key) {
        return null;
    }

    /** The characters of {@code text} in display order (left to right here), each with its style. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return sink -> {
            int[] position = {0};
            return text.visit((style, piece) -> {
                for (int i = 0; i < piece.length(); ) {
                    int codePoint = piece.codePointAt(i);
                    if (!sink.accept(position[0]++, style, codePoint)) return Optional.of(Boolean.FALSE);
                    i += Character.charCount(codePoint);
                }
                return Optional.<Boolean>empty();
            }, Style.EMPTY).isEmpty();
        };
    }
}
