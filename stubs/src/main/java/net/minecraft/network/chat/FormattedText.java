// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

/** Text in styled pieces. */
public interface FormattedText {
    /** Hands each styled piece to the consumer in order; stops at the first non-empty answer. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /**
     * Builds the string through the styled visit, since this stub has only that overload, unlike
     * Minecraft's FormattedText, which also has an unstyled visit.
     */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
                return consumer.accept(style.applyTo(parent), text);
            }
        };
    }

    static FormattedText composite(FormattedText... parts) {
        return composite(List.of(parts));
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (FormattedText part : parts) {
                    Optional<T> result = part.visit(consumer, style);
                    if (result.isPresent()) return result;
                }
                return Optional.empty();
            }
        };
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
