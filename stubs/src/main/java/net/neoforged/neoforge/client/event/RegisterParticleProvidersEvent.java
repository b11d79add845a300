// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at client start: how each particle type is made on the client. */
public class RegisterParticleProvidersEvent extends Event {
    private final Map<ParticleType<?>, ParticleProvider.Sprite<?>> providers = new HashMap<>();

    /** A provider built from the type's sprite set (its frames from the particle's JSON). */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleProvider.Sprite<T> provider) {
        if (providers.putIfAbsent(type, provider) != null) throw new IllegalStateException("Duplicate particle provider");
    }
}
