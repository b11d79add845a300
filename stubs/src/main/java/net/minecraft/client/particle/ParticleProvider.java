// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import org.jspecify.annotations.Nullable;

/** Makes a particle of one type for the client. */
@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    @Nullable Particle createParticle(T options, ClientLevel level, double x, double y, double z,
            double dx, double dy, double dz, RandomSource random);

    /** A provider made from the particle type's sprite set. */
    @FunctionalInterface
    interface Sprite<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
