// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

/** Client events about model loading, posted on the mod bus. */
public abstract class ModelEvent extends Event {
    /** Registers models that are loaded on their own, each under its key. */
    public static class RegisterStandalone extends ModelEvent {
        private final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models;

        public RegisterStandalone(Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models) {
            this.models = models;
        }

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            if (models.putIfAbsent(key, model) != null) throw new IllegalStateException("Duplicate standalone model " + key);
        }
    }
}
