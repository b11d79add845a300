/*
 * A wisp particle on HexParticle that rises on a capped updraft, sways on two sine drifts of
 * different frequency, spins by a fixed random roll per tick, and animates from a random start
 * frame. sizeAt grows, holds and pinches it over its life, while alphaAt fades it in and out.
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
 * An essence wisp: a tinted, slowly spinning mote that rises, sways and pinches off
 * like smoke.
 */
public class EssenceWispParticle extends HexParticle {
    private static final int FRAMES = 8;
    private static final int TICKS_PER_FRAME = 4;

    /**
     * A random start frame keeps wisps from animating in step.
     */
    private final int frameOffset;
    /**
     * Roll added each tick, up to ±0.0175 radians.
     */
    private final float spin;
    /**
     * Amplitude of the sideways drift, 0.0007 to 0.0013 per tick.
     */
    private final float sway;

    protected EssenceWispParticle(ClientLevel level, double x, double y, double z,
                                  double dx, double dy, double dz, ColorParticleOption color,
                                  SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites, 0.075f + level.getRandom().nextFloat() * 0.05f);
        // Lives 70 to 119 ticks.
        this.lifetime = 70 + random.nextInt(50);
        this.frameOffset = random.nextInt(FRAMES);
        this.spin = (random.nextFloat() - 0.5f) * 0.035f;
        this.sway = 0.0007f + random.nextFloat() * 0.0006f;
        this.roll = random.nextFloat() * Mth.TWO_PI;
        this.oRoll = roll;
        this.opacity = 0.9f;
        tint(color, 0.08f);
        frame(frameOffset, FRAMES);
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        // The old roll is saved so rendering can interpolate the spin.
        oRoll = roll;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Adds 0.0006 per tick, capped at 0.022 and then damped by 0.985, so the rise tops out
        // near 0.0217 per tick.
        yd = Math.min(yd + 0.0006, 0.022) * 0.985; // a gentle, capped updraft
        xd = xd * 0.95 + Mth.cos(age * 0.11f + phase) * sway;
        // The x and z drifts use different frequencies and phases, so the sway does not trace a
        // plain circle.
        zd = zd * 0.95 + Mth.sin(age * 0.09f + phase * 1.7f) * sway;
        move(xd, yd, zd);
        roll += spin;
        // Advances one frame every 4 ticks, counted from the wisp's own start frame.
        frame(age / TICKS_PER_FRAME + frameOffset, FRAMES); // each wisp starts at its own frame
    }

    @Override
    protected float sizeAt(float t) {
        // Pinching off like smoke: grows in quickly, holds, then shrinks over the second half.
        float grow = 0.35f + 0.65f * smooth(t / 0.25f);
        // Past 55% of its life the wisp shrinks smoothly to a quarter of its size by the end.
        float shrink = t < 0.55f ? 1f : 1f - 0.75f * smooth((t - 0.55f) / 0.45f);
        // Adds a ±6% breathing pulse on top.
        return grow * shrink * (1f + 0.06f * Mth.sin(age * 0.3f + phase));
    }

    @Override
    protected float alphaAt(float t) {
        return fadeIn(t, 0.12f) * fadeOut(t, 0.6f);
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
            return new EssenceWispParticle(level, x, y, z, dx, dy, dz, options, sprites);
        }
    }
}
