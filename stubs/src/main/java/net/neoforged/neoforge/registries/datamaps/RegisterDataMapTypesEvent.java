// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.registries.datamaps;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus; each registered type is then loaded by {@link DataMapLoader} on every data reload. */
public class RegisterDataMapTypesEvent extends Event {
    public <R, T> void register(DataMapType<R, T> type) {
        DataMapLoader.register(type);
    }
}
