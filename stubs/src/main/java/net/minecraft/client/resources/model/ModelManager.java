// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;
import org.jspecify.annotations.Nullable;

/** The baked models; here only the standalone ones mods register. */
public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new HashMap<>();

    /** Bakes the registered standalone models. */
    public void bakeStandalone(Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models) {
        models.forEach((key, model) -> standalone.put(key, model.bake()));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standalone.get(key);
    }
}
