// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Posted on the mod bus at client start: GUI layers, placed relative to the vanilla ones. */
public class RegisterGuiLayersEvent extends Event {
    private final List<GuiLayer.Named> layers;

    public RegisterGuiLayersEvent(List<GuiLayer.Named> layers) {
        this.layers = layers;
    }

    /** Draws {@code layer} right after (above) the layer {@code other}. */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        for (GuiLayer.Named named : layers) {
            if (named.id().equals(id)) throw new IllegalStateException("Duplicate GUI layer " + id);
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(other)) {
                layers.add(i + 1, new GuiLayer.Named(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No GUI layer " + other);
    }
}
