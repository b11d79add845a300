// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client;

import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

/** NeoForge's client-side hooks into the game. */
public final class ClientHooks {
    private ClientHooks() {
    }

    /**
     * A tooltip's parts: the lines (each wrapped to the room beside the mouse), after
     * {@link RenderTooltipEvent.GatherComponents} let mods add, remove or reorder elements; tooltip
     * data becomes its registered client component.
     */
    public static List<ClientTooltipComponent> gatherTooltipComponents(ItemStack stack, List<? extends FormattedText> lines,
            int mouseX, int screenWidth, Font font) {
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (FormattedText line : lines) elements.add(Either.left(line));
        RenderTooltipEvent.GatherComponents event = NeoForge.EVENT_BUS.post(
                new RenderTooltipEvent.GatherComponents(stack, elements));
        // Text wraps to the wider side of the mouse.
        int maxWidth = Math.max(screenWidth - mouseX - 16, mouseX - 16);
        List<ClientTooltipComponent> components = new ArrayList<>();
        for (Either<FormattedText, TooltipComponent> element : event.getTooltipElements()) {
            element.ifLeft(text -> font.split(text, maxWidth).forEach(line -> components.add(ClientTooltipComponent.create(line))))
                    .ifRight(data -> components.add(ClientTooltipComponent.create(data)));
        }
        return components;
    }
}
