// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;
import java.util.Optional;

/**
 * Chat text: a literal or a translation key with its arguments, a style and appended siblings.
 * {@link #getString()} resolves keys through {@link Language}.
 */
public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** This component alone, without siblings, unstyled. */
    MutableComponent plainCopy();

    /** A mutable copy with the same style and siblings. */
    default MutableComponent copy() {
        MutableComponent out = plainCopy().setStyle(getStyle());
        getSiblings().forEach(out::append);
        return out;
    }

    /** The text of this component alone, keys resolved. */
    String ownText();

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> result = consumer.accept(style, ownText());
        if (result.isPresent()) return result;
        for (Component sibling : getSiblings()) {
            result = sibling.visit(consumer, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    @Override
    default String getString() {
        return FormattedText.super.getString();
    }

    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
