// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Client-start events about colouring blocks and items, posted on the mod bus. */
public abstract class RegisterColorHandlersEvent extends Event {
    /** The item tint source types item models may name. */
    public static class ItemTintSources extends RegisterColorHandlersEvent {
        private final Map<Identifier, MapCodec<? extends ItemTintSource>> types = new HashMap<>();

        public void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
            if (types.putIfAbsent(id, codec) != null) throw new IllegalStateException("Duplicate tint source " + id);
        }
    }
}
