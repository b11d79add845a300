// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/** Posted on each data load to collect the mods' reload listeners; they run after the host's data, in the order added. */
public class AddServerReloadListenersEvent extends Event {
    private final ReloadableServerResources serverResources;
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddServerReloadListenersEvent(ReloadableServerResources serverResources) {
        this.serverResources = serverResources;
    }

    public ReloadableServerResources getServerResources() {
        return serverResources;
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalStateException("Duplicate reload listener " + id);
    }

    public Map<Identifier, PreparableReloadListener> getListeners() {
        return listeners;
    }
}
