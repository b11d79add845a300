// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft;

/** Text colours and styles, as used with {@code withStyle}. */
public enum ChatFormatting {
    DARK_AQUA(0x00AAAA),
    DARK_PURPLE(0xAA00AA),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    WHITE(0xFFFFFF),
    BOLD(null),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for a style format (bold, italic). */
    public Integer getColor() {
        return color;
    }
}
