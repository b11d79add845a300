/*
 * A short-lived glint on HexParticle that keeps the base movement with strong friction, adds a
 * small upward drift and spins by a fixed random amount per tick. Size and opacity both follow a
 * sine over its life, widened so the glint looks fuller.
 */
package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A short-lived tinted glint that flares up, spins slowly and drifts upward.
 */
public class GlintParticle extends HexParticle {
    private final float spin;

    protected GlintParticle(ClientLevel level, double x, double y, double z,
                            double dx, double dy, double dz, ColorParticleOption color,
                            SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites, 0.06f + level.getRandom().nextFloat() * 0.07f);
        // Lives 14 to 27 ticks.
        this.lifetime = 14 + random.nextInt(14);
        this.friction = 0.88f; // slows down quickly
        this.spin = (random.nextFloat() - 0.5f) * 0.08f;
        // Starts within ±0.25 radians of upright.
        this.roll = (random.nextFloat() - 0.5f) * 0.5f;
        this.oRoll = roll;
        tint(color, 0.06f);
    }

    @Override
    public void tick() {
        oRoll = roll;
        // The base tick moves the glint first; the upward drift added after it takes effect on the
        // next tick's move.
        super.tick();
        yd += 0.0015; // drifts upward
        roll += spin;
    }

    /**
     * The 0.7 power lifts small values: at t = 0.1 the size is about 0.44 instead of the sine's
     * 0.31.
     */
    @Override
    protected float sizeAt(float t) {
        // Swells and collapses over its life, fuller than a plain sine.
        return (float) Math.pow(Mth.sin(t * Mth.PI), 0.7);
    }

    /**
     * Stays at full opacity while the sine is at least 0.625, which is from about t = 0.22 to
     * 0.78.
     */
    @Override
    protected float alphaAt(float t) {
        return Math.min(1f, 1.6f * Mth.sin(t * Mth.PI)) ;
    }

    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption options, ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz,
                                       RandomSource random) {
            return new GlintParticle(level, x, y, z, dx, dy, dz, options, sprites);
        }
    }
}
