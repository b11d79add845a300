// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at client start: the renderer for each kind of picture-in-picture state. */
public class RegisterPictureInPictureRenderersEvent extends Event {
    private final Map<Class<?>, Supplier<? extends PictureInPictureRenderer<?>>> renderers = new HashMap<>();

    public <T extends PictureInPictureRenderState> void register(Class<T> type, Supplier<? extends PictureInPictureRenderer<T>> renderer) {
        if (renderers.putIfAbsent(type, renderer) != null) throw new IllegalStateException("Duplicate renderer for " + type.getName());
    }
}
