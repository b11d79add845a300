// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at client start: the special model renderer types item models may name. */
public class RegisterSpecialModelRendererEvent extends Event {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> types = new HashMap<>();

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        if (types.putIfAbsent(id, codec) != null) throw new IllegalStateException("Duplicate special renderer " + id);
    }
}
