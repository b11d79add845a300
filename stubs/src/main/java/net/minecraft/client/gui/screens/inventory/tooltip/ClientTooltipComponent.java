// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui.screens.inventory.tooltip;

import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

/** One part of a drawn tooltip: a line of text, or an image some tooltip data turns into. */
public interface ClientTooltipComponent {
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTextTooltip(text);
    }

    /** The client part for tooltip data, through the factory registered for its class. */
    static ClientTooltipComponent create(TooltipComponent data) {
        Function<TooltipComponent, ClientTooltipComponent> factory = RegisterClientTooltipComponentFactoriesEvent.factory(data.getClass());
        if (factory == null) throw new IllegalArgumentException("Unknown TooltipComponent " + data.getClass().getName());
        return factory.apply(data);
    }

    int getHeight(Font font);

    int getWidth(Font font);

    default void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
    }

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
    }
}
