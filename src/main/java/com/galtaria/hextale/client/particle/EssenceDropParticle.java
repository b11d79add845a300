/*
 * Runs in two phases keyed by splashedAt. While falling, the base tick applies gravity, collision
 * and friction. Once the drop stops, it freezes and switches to a short splash with its own tick,
 * its own frames and a quadratic fade. The splash also widens the drop and shortens its lifetime.
 */
package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.RandomSource;

/**
 * Essence drops: a tinted droplet that really falls — gravity, collision and air
 * friction — and splashes where it lands.
 */
public class EssenceDropParticle extends HexParticle {
    private static final int FRAMES = 4;
    private static final int SPLASH_TICKS = 7;

    /**
     * -1 while falling; otherwise the age at which the drop landed.
     */
    private int splashedAt = -1;

    protected EssenceDropParticle(ClientLevel level, double x, double y, double z,
                                  double dx, double dy, double dz, ColorParticleOption color,
                                  SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites, 0.035f + level.getRandom().nextFloat() * 0.025f);
        // Caps the fall; a drop that never lands is removed at 60 ticks.
        this.lifetime = 60;
        this.hasPhysics = true;
        this.gravity = 0.7f;
        this.friction = 0.98f;
        setSize(0.04f, 0.04f);
        tint(color, 0.06f);
        frame(0, FRAMES);
    }

    @Override
    public void tick() {
        if (splashedAt < 0) {
            super.tick();
            if (removed) return; // removed while still falling
            // Landing is also detected from near-zero vertical speed with y unchanged since the
            // last tick; age > 2 keeps the first ticks from counting.
            boolean stopped = onGround || (yd > -0.0001 && yd < 0.0001 && age > 2 && y == yo);
            if (stopped) {
                splashedAt = age;
                xd = yd = zd = 0.0;
                // Replaces the 60-tick cap, so the splash lasts exactly 7 more ticks.
                lifetime = age + SPLASH_TICKS; // now a short splash
                size *= 2.2f; // the splash spreads wider than the drop
                frame(2, FRAMES);
            } else {
                // Frame 1 once falling faster than 0.12 blocks per tick, frame 0 otherwise.
                frame(yd < -0.12 ? 1 : 0, FRAMES); // stretch out as it picks up speed
            }
            return;
        }
        // Splash phase: the base tick is skipped, so there is no movement; the drop only ages.
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Frame 2 for the first 3 splash ticks, then frame 3.
        frame(age - splashedAt < 3 ? 2 : 3, FRAMES);
    }

    @Override
    protected float alphaAt(float t) {
        if (splashedAt < 0) return 0.95f;  // falling drop
        // Splash progress from 0 to 1; 3 ticks in, s is 3/7 and alpha is about 0.78.
        float s = (age - splashedAt) / (float) SPLASH_TICKS;
        return 0.95f * (1f - s * s);
    }

    @Override
    protected boolean glows() {
        return false;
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
            return new EssenceDropParticle(level, x, y, z, dx, dy, dz, options, sprites);
        }
    }
}
