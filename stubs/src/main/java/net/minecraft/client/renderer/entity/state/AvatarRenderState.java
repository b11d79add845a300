// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

/** What a player-like (avatar) renderer reads, plus data mods attach under their own keys. */
public class AvatarRenderState extends HumanoidRenderState {
    public boolean showCape = true;
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, @Nullable T value) {
        if (value == null) renderData.remove(key);
        else renderData.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
