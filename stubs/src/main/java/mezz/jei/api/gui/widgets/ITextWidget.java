// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.widgets;

import net.minecraft.network.chat.Component;

/** A block of text on a recipe page. */
public interface ITextWidget extends IPlaceable<ITextWidget> {
    ITextWidget setColor(int argb);

    ITextWidget setTooltip(Component tooltip);
}
