/*
 * Draws a tooltip row of essence glyphs, each followed by its strength in that essence's colour,
 * laid out left to right in the essence map's iteration order. getWidth and extractImage use the
 * same per-entry advance: glyph width SIGN, a 2-pixel gap, the number's text width, then GAP.
 * Because they share it, the measured width matches what is drawn.
 */
package com.galtaria.hextale.client;

import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.research.EssencesTooltip;
import com.galtaria.hextale.rune.Essence;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/** Client peer of {@link EssencesTooltip}: a row of essence glyphs, each followed by its strength. */
public final class ClientEssencesTooltip implements ClientTooltipComponent {

    private static final int SIGN = 9;
    private static final int GAP = 6;

    private final EssencesTooltip data;

    public ClientEssencesTooltip(EssencesTooltip data) {
        this.data = data;
    }

    @Override
    public int getHeight(Font font) {
        return 12;
    }

    @Override
    public int getWidth(Font font) {
        int width = 0;
        for (Map.Entry<Essence, Integer> entry : data.essences().essences().entrySet()) {
            width += SIGN + 2 + font.width(String.valueOf(entry.getValue())) + GAP;
        }
        // Removes the GAP added after the last entry, and clamps an empty map to 0 rather than
        // -GAP. For example, one entry whose number is 12 pixels wide gives 9 + 2 + 12 + 6 = 29,
        // minus 6 = 23.
        return Math.max(0, width - GAP);
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height,
                             GuiGraphicsExtractor graphics) {
        int cx = x;
        for (Map.Entry<Essence, Integer> entry : data.essences().essences().entrySet()) {
            Essence element = entry.getKey();
            PixelArt.essence(graphics, element, cx, y, SIGN, PixelArt.argb(element.color(), 1f));
            String strength = String.valueOf(entry.getValue());
            PixelArt.flush(graphics); // sign glyph before the number
            graphics.text(font, strength, cx + SIGN + 2, y + 1,
                    0xFF000000 | element.color(), true);
            // Must advance by exactly the same amount as getWidth per entry, or the drawn row
            // overruns the width the tooltip reserved.
            cx += SIGN + 2 + font.width(strength) + GAP;
        }
        PixelArt.flush(graphics); // last buffered sign
    }
}
