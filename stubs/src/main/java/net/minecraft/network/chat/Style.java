// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/** Colour, bold, italic and hover of a piece of text; unset parts come from the parent. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final HoverEvent hoverEvent;

    private Style(Integer color, Boolean bold, Boolean italic, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.hoverEvent = hoverEvent;
    }

    static Style of(Integer color, Boolean bold, Boolean italic, HoverEvent hoverEvent) {
        return new Style(color, bold, italic, hoverEvent);
    }

    /** The RGB colour, or null when unset. */
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    Boolean bold() {
        return bold;
    }

    Boolean italic() {
        return italic;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, italic, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, hoverEvent);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(color, true, italic, hoverEvent);
            case ITALIC -> new Style(color, bold, true, hoverEvent);
            default -> withColor(format.getColor());
        };
    }

    /** This style with the parent's values where this one has none. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, hoverEvent);
    }
}
