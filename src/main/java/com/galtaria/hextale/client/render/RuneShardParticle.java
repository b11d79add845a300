/*
 * Spawns a shard at the target plus the given offset and flies it back to the target along a
 * helix. The constructor builds a frame of two unit vectors perpendicular to the flight axis and
 * draws a random radius, phase, turn count, spin, lifetime and size. Each tick then recomputes
 * position from progress t = age / lifetime rather than stepping a velocity, so the path is fixed
 * at creation. Size, alpha and tint all read the same t: a white flash at spawn, base color
 * mid-flight, and a whitening swell before it dissolves.
 */
package com.galtaria.hextale.client.render;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class RuneShardParticle extends SingleQuadParticle {
    private final Vec3 from;
    private final Vec3 to;
    private final Vec3 side;
    private final Vec3 up;
    private final float radius;
    private final float phase;
    private final float turns;
    private final float spin;
    private final float size;
    private final float red;
    private final float green;
    private final float blue;

    protected RuneShardParticle(ClientLevel level, double tx, double ty, double tz,
                                double dx, double dy, double dz, ColorParticleOption options, SpriteSet sprites) {
        super(level, tx + dx, ty + dy, tz + dz, sprites.get(level.getRandom()));
        this.to = new Vec3(tx, ty, tz);
        this.from = new Vec3(tx + dx, ty + dy, tz + dz);

        Vec3 axis = to.subtract(from);
        double distance = axis.length();
        // With a near-zero offset the axis has no direction, so +Y is used instead of dividing by
        // the tiny length.
        Vec3 forward = distance < 0.0001 ? new Vec3(0, 1, 0) : axis.scale(1.0 / distance);
        // The helper must not be nearly parallel to forward, or the cross product below would
        // collapse toward zero; for a mostly vertical axis, +X is used.
        Vec3 helper = Math.abs(forward.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        this.side = forward.cross(helper).normalize();
        this.up = side.cross(forward).normalize();

        this.radius = 0.18F + this.random.nextFloat() * 0.14F;
        this.phase = this.random.nextFloat() * Mth.TWO_PI;
        // Between 1.2 and 2.0 full revolutions, clockwise or counter-clockwise at random.
        this.turns = (1.2F + this.random.nextFloat() * 0.8F) * (this.random.nextBoolean() ? 1.0F : -1.0F);
        this.spin = (this.random.nextFloat() - 0.5F) * 0.25F;
        // For example, distance 4 gives 18 + 18 = 36, inside the clamp, plus 0 to 7 ticks;
        // distance 0 gives 18, raised to 22.
        this.lifetime = (int) Mth.clamp(18.0 + distance * 4.5, 22.0, 60.0) + this.random.nextInt(8);
        this.size = 0.07F + this.random.nextFloat() * 0.035F;

        // Starts at zero size so nothing shows before the first tick; materialize grows it.
        this.quadSize = 0.0F;
        this.red = options.getRed();
        this.green = options.getGreen();
        this.blue = options.getBlue();
        this.roll = this.random.nextFloat() * Mth.TWO_PI;
        this.oRoll = this.roll;
        this.hasPhysics = false;
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        // At t = 0 tint gives pure white, so the shard spawns as a white flash.
        this.tint(0.0F);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;

        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        float t = (float) this.age / this.lifetime;
        float eased = t * t * (3.0F - 2.0F * t);

        // Helix from the start point toward the target; the radius swells mid-flight
        // and closes again before the end.
        float angle = phase + turns * Mth.TWO_PI * eased;
        // The clamped factor reaches 1 at eased ≈ 0.87, where the sine returns to zero, so the
        // shard then rides the axis straight into the target.
        float spiralRadius = radius * Mth.sin(Math.min(1.0F, eased * 1.15F) * Mth.PI);
        // Peaks near t ≈ 0.23 and is zero from t ≈ 0.45 onward, because the clamped sine argument
        // stays at π.
        float rise = 0.35F * Mth.sin(Math.min(1.0F, t * 2.2F) * Mth.PI) * (1.0F - eased);
        Vec3 center = from.lerp(to, eased);
        double cosine = Mth.cos(angle) * spiralRadius;
        double sine = Mth.sin(angle) * spiralRadius;
        // side and up are unit length and perpendicular to the axis, so this offset traces a
        // circle of spiralRadius around the moving center.
        this.x = center.x + side.x * cosine + up.x * sine;
        this.y = center.y + side.y * cosine + up.y * sine + rise;
        this.z = center.z + side.z * cosine + up.z * sine;

        // Spin faster as it nears the target.
        this.roll += spin * (1.0F + eased * 2.0F);

        // Full size is reached at t = 0.2.
        float materialize = Math.min(1.0F, t * 5.0F);
        // Over the last 14% the size bulges to 1.8 times at t = 0.93 and falls back to 1 at t = 1.
        float impactSwell = t > 0.86F ? 1.0F + Mth.sin(((t - 0.86F) / 0.14F) * Mth.PI) * 0.8F : 1.0F;
        // Shrinks linearly to zero over the final 6% of life.
        float dissolve = t > 0.94F ? (1.0F - t) / 0.06F : 1.0F;
        this.quadSize = size * materialize * impactSwell * dissolve;
        float sparkle = 0.78F + 0.22F * Mth.sin(age * 1.9F + phase * 3.0F);
        // Sparkle flickers per tick between 0.56 and 1.0; the last 10% fades alpha to zero.
        this.setAlpha(Math.min(1.0F, sparkle * (t > 0.9F ? (1.0F - t) / 0.1F : 1.0F)));
        this.tint(t);
    }

    private void tint(float t) {
        // White falls from 1 at t = 0 to 0 at t = 0.25 (t = 0.1 gives 0.6), stays 0, then climbs
        // to 0.6 between t = 0.86 and 1.
        float white = t < 0.25F ? 1.0F - t / 0.25F : (t > 0.86F ? (t - 0.86F) / 0.14F * 0.6F : 0.0F);
        this.setColor(Mth.lerp(white, red, 1.0F), Mth.lerp(white, green, 1.0F), Mth.lerp(white, blue, 1.0F));
    }

    @Override
    public Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    // Full brightness regardless of world light.
    @Override
    public int getLightCoords(float partialTick) {
        return 15728880;
    }

    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption type, ClientLevel level, double x, double y, double z,
                                       double dx, double dy, double dz, RandomSource random) {
            // Spawn coordinates become the target and the speed arguments become the start offset.
            return new RuneShardParticle(level, x, y, z, dx, dy, dz, type, sprites);
        }
    }
}
