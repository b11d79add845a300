// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at client start: the client extensions of items. */
public class RegisterClientExtensionsEvent extends Event {
    private final Map<Item, IClientItemExtensions> items = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (this.items.putIfAbsent(item, extensions) != null) throw new IllegalStateException("Duplicate client extensions for " + item);
        }
    }
}
