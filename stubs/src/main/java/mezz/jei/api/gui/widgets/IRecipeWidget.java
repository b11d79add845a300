// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.builder.ITooltipBuilder;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;

/** A category's own widget on a recipe page; mouse positions are relative to {@link #getPosition()}. */
public interface IRecipeWidget {
    ScreenPosition getPosition();

    void drawWidget(GuiGraphicsExtractor graphics, double mouseX, double mouseY);

    void getTooltip(ITooltipBuilder tooltip, double mouseX, double mouseY);
}
