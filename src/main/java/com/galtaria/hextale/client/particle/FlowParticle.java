/*
 * A mote that is placed directly each tick on a path from an offset start to a target point, with
 * no velocity. The path is eased from start to target and bowed by a fixed offset scaled by a
 * sine, so it leaves and lands exactly on the endpoints. Bow height, sideways sway and lifetime
 * all grow with the path length, within caps.
 */
package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A tinted mote flowing along a bowed curve from an offset start point to its target.
 */
public class FlowParticle extends HexParticle {
    private final Vec3 from;
    private final Vec3 to;
    private final Vec3 bow;

    protected FlowParticle(ClientLevel level, double x, double y, double z,
                           double dx, double dy, double dz, ColorParticleOption color,
                           SpriteSet sprites) {
        // The dx, dy and dz values are the start offset from the target, not a velocity, so the
        // mote spawns at the offset with zero speed.
        super(level, x + dx, y + dy, z + dz, 0, 0, 0, sprites, 0.045f + level.getRandom().nextFloat() * 0.035f);
        this.to = new Vec3(x, y, z);
        this.from = new Vec3(x + dx, y + dy, z + dz);

        // Bow the path: mostly upward, sideways out of the straight line.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Unit direction from start to target; a near-zero offset falls back to straight up.
        Vec3 dir = len < 1.0E-4 ? new Vec3(0, 1, 0) : to.subtract(from).scale(1 / len);
        // Horizontal perpendicular to the path; a near-vertical path uses the x axis because its
        // cross product with up would be close to zero.
        Vec3 side = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : dir.cross(new Vec3(0, 1, 0)).normalize();
        // Lift grows with length up to 1.2, then is scaled by 0.7 to 1.3; a length of 5 gives a
        // base of 0.75.
        float lift = (float) Math.min(1.2, 0.15 + len * 0.12) * (0.7f + random.nextFloat() * 0.6f);
        // Sideways sway is up to ±0.3, shrinking for short paths.
        float sway = (random.nextFloat() - 0.5f) * (float) Math.min(0.6, len * 0.12);
        this.bow = new Vec3(0, lift, 0).add(side.scale(sway));

        // A length of 4 gives 24 ticks plus 0 to 5; the base is clamped to the range 12 to 48.
        this.lifetime = (int) Mth.clamp(10 + len * 3.5, 12, 48) + random.nextInt(6);
        tint(color, 0.1f);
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
        // Position is computed outright from life fraction t, not moved, so there is no collision.
        float t = age / (float) lifetime;
        float eased = smooth(t);
        float arc = Mth.sin(t * Mth.PI); // zero at both ends, so the mote departs and arrives exactly
        x = Mth.lerp(eased, from.x, to.x) + bow.x * arc;
        y = Mth.lerp(eased, from.y, to.y) + bow.y * arc;
        z = Mth.lerp(eased, from.z, to.z) + bow.z * arc;
    }

    @Override
    protected float sizeAt(float t) {
        float breathe = 1f + 0.18f * Mth.sin(age * 0.8f + phase);
        // Size fades in early, then shrinks linearly to zero over the last 20% of life.
        float fade = t > 0.8f ? (1f - t) / 0.2f : fadeIn(t, 0.15f);
        return breathe * fade;
    }

    @Override
    protected float alphaAt(float t) {
        return 0.95f * fadeOut(t, 0.85f);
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
            return new FlowParticle(level, x, y, z, dx, dy, dz, options, sprites);
        }
    }
}
