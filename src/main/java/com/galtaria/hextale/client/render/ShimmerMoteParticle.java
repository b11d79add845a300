/*
 * Spawns full-bright glow motes in one of three colors picked at random, with the caller's speed
 * plus a little horizontal jitter and a random lifetime.
 */
package com.galtaria.hextale.client.render;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.GlowParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * Violet/pink glint motes.
 * Built on vanilla GlowParticle with a custom provider that tints them
 * and draws them full-bright. No custom rendering needed.
 */
public final class ShimmerMoteParticle {
    private static final float[][] COLORS = {
            {0.72F, 0.36F, 1.00F},   // violet
            {0.92F, 0.42F, 0.95F},   // pink
            {0.58F, 0.30F, 0.98F}    // deep purple
    };

    private ShimmerMoteParticle() {
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz, RandomSource random) {
            // The zero velocity given here is replaced by setParticleSpeed below.
            GlowParticle mote = new GlowParticle(level, x, y, z, 0.0, 0.0, 0.0, this.sprites) {
                // Full brightness regardless of world light.
                @Override
                public int getLightCoords(float partialTicks) {
                    return 15728880;
                }
            };
            // Each mote draws one row with equal odds; each row is red, green, blue.
            float[] color = COLORS[random.nextInt(COLORS.length)];
            mote.setColor(color[0], color[1], color[2]);
            // Adds up to ±0.005 of jitter on x and z; vertical speed passes through unchanged.
            mote.setParticleSpeed(dx + (random.nextDouble() - 0.5) * 0.01, dy, dz + (random.nextDouble() - 0.5) * 0.01);
            // Lifetime ranges from 30 to 69 ticks.
            mote.setLifetime(30 + random.nextInt(40));
            return mote;
        }
    }
}
