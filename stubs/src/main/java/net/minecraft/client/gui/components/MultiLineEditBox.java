// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A text area: it keeps its text, cut to its character limit. */
public class MultiLineEditBox extends AbstractWidget {
    private final boolean showDecorations;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;

    private MultiLineEditBox(Font font, int x, int y, int width, int height, Component message, boolean showDecorations) {
        super(x, y, width, height, message);
        this.showDecorations = showDecorations;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int limit) {
        this.characterLimit = limit;
        if (value.length() > limit) value = value.substring(0, limit);
    }

    /** Sets the text; {@code allowOverLimit} keeps a text longer than the limit whole. */
    public void setValue(String value, boolean allowOverLimit) {
        this.value = allowOverLimit || value.length() <= characterLimit ? value : value.substring(0, characterLimit);
    }

    public String getValue() {
        return value;
    }

    public static final class Builder {
        private int x;
        private int y;
        private boolean showDecorations = true;

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setShowDecorations(boolean showDecorations) {
            this.showDecorations = showDecorations;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(font, x, y, width, height, message, showDecorations);
        }
    }
}
