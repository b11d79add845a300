/*
 * A bubble particle on HexParticle: tick moves the bubble and picks sprite frames, while sizeAt
 * and alphaAt shape it over its life fraction t. The last POP_TICKS of the lifetime are the pop,
 * where movement stops, frames step from 2 to 4, and sizeAt swells the bubble to 1.5 times.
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
 * Essence bubbles tinted by the option's colour: they fizz upward and drift, wobble
 * between two frames and over their last few ticks swell and <em>pop</em>.
 */
public class EssenceBubbleParticle extends HexParticle {
    private static final int FRAMES = 5;
    private static final int POP_TICKS = 4;

    protected EssenceBubbleParticle(ClientLevel level, double x, double y, double z,
                                    double dx, double dy, double dz, ColorParticleOption color,
                                    SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites, 0.03f + level.getRandom().nextFloat() * 0.035f);
        // Rising bubbles (dy over 0.005) get base 14, others 5, then 0–11 more plus the 4 pop
        // ticks; a rising bubble rolling 3 lives 21 ticks.
        this.lifetime = (dy > 0.005 ? 14 : 5) + random.nextInt(12) + POP_TICKS;
        tint(color, 0.05f);
        frame(0, FRAMES);
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Counts 0 to 4 through the pop; popping*3/4 gives 0, 0, 1, 2, 3, capped at 2, so the
        // frames run 2, 2, 3, 4, 4.
        int popping = age - (lifetime - POP_TICKS);
        if (popping >= 0) {
            frame(2 + Math.min(2, popping * 3 / 4), FRAMES);
            return;
        }
        // The lift is added only while yd exceeds 0.002, so a rising bubble settles near 0.02 per
        // tick and a slower one just decays.
        yd = yd * 0.9 + (yd > 0.002 ? 0.002 : 0.0); // fizz upward, slowing down
        // Lateral wobble, offset per particle by phase so bubbles do not sway in step.
        xd = xd * 0.8 + Mth.cos(age * 0.7f + phase) * 0.003;
        zd = zd * 0.8 + Mth.sin(age * 0.6f + phase) * 0.003;
        move(xd, yd, zd);
        // Alternates frames 0 and 1 every 3 ticks.
        frame((age / 3) % 2, FRAMES);
    }

    @Override
    protected float sizeAt(float t) {
        // Life fraction where the pop begins; with lifetime 20 that is 0.8, and size then climbs
        // linearly from 1.0 to 1.5 at t = 1.
        float popStart = 1f - POP_TICKS / (float) lifetime;
        return t < popStart
                ? 0.6f + 0.4f * fadeIn(t, 0.15f)
                : 1f + 0.5f * ((t - popStart) / (1f - popStart)); // the pop: it swells as it bursts
    }

    @Override
    protected float alphaAt(float t) {
        return 0.9f * fadeOut(t, 0.85f);
    }

    @Override
    protected boolean glows() {
        return false;
    }

    /**
     * Passes the colour option through for the tint; the random source is not used.
     */
    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption options, ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz,
                                       RandomSource random) {
            return new EssenceBubbleParticle(level, x, y, z, dx, dy, dz, options, sprites);
        }
    }
}
