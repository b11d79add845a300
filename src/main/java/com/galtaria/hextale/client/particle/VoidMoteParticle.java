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
 * The Void school's siphon, drawn in miniature: a mote wrenched from the
 * surface and hauled to the dark in a corkscrewing spiral, shrinking to
 * nothing as it arrives.
 *
 * It ignores gravity and drag — it left the point it was spawned at, and it is
 * being taken somewhere. The spiral winds around the very line it rides, so the
 * whole emitter reads as one funnel of motes rather than a cloud.
 */
public class VoidMoteParticle extends HexParticle {
  private final Vec3 from;
  private final Vec3 to;

  /** The line's frame, and how hard the spiral winds about it. */
  private final Vec3 side;

  private final Vec3 lift;
  private final float swirl;

  protected VoidMoteParticle(ClientLevel level, double x, double y, double z,
      double dx, double dy, double dz, ColorParticleOption color, SpriteSet sprites) {
    // The mote spawns at the far end of the offset, motionless; tick() sets every position from
    // here on. Size is 0.03 to 0.075.
    super(level, x + dx, y + dy, z + dz, 0, 0, 0, sprites, 0.03F + level.getRandom().nextFloat() * 0.045F);

    to = new Vec3(x, y, z);
    // The offset marks where the mote starts and the given position is the sink, so it travels
    // back along (-dx, -dy, -dz).
    from = new Vec3(x + dx, y + dy, z + dz);

    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
    // With a near-zero offset there is no direction to divide by, so it falls straight down
    // instead.
    Vec3 along = length < 1.0E-4 ? new Vec3(0, -1, 0) : to.subtract(from).scale(1.0 / length);

    // Crossing a near-vertical direction with up gives almost nothing to normalise, so the x axis
    // stands in.
    Vec3 sideways = Math.abs(along.y) > 0.95 ? new Vec3(1, 0, 0) : along.cross(new Vec3(0, 1, 0)).normalize();
    side = sideways;
    lift = sideways.cross(along).normalize();
    // Radius grows with distance and caps at 0.8: length 2 gives 0.56, and anything past about 3.3
    // gives 0.8. The random sign picks the winding direction.
    swirl = (float) Math.min(0.8, 0.2 + length * 0.18) * (random.nextBoolean() ? 1 : -1);

    // Longer hauls live longer: length 0 gives 26 to 35 ticks, length 2 gives 40 to 49, and 5.3 or
    // more gives 70 to 79.
    lifetime = (int) Mth.clamp(22 + length * 9, 26, 70) + random.nextInt(10);
    tint(color, 0.12F);
  }

  @Override
  public void tick() {
    xo = x;
    yo = y;
    zo = z;
    // age is bumped before the progress is read, so p runs over (0, 1].
    if (age++ >= lifetime) {
      remove();
      return;
    }

    float p = (float) age / lifetime;
    // It quickens as it is pulled
    float haul = p * p * p;

    // Wide at the surface and pinched to a point at the sink, so the mote
    // stays a coherent thing all the way down instead of dissolving into the
    // centreline.
    float twist = p * Mth.PI * 2.2F + phase;

    // The sine is zero at both ends and the (1 - haul) pinches it further near the sink. At p =
    // 0.5 the radius is 0.875 × swirl.
    float wander = swirl * Mth.sin(p * Mth.PI) * (1 - haul);
    x = Mth.lerp(haul, from.x, to.x) + (side.x * Mth.cos(twist) + lift.x * Mth.sin(twist)) * wander;
    y = Mth.lerp(haul, from.y, to.y) + (side.y * Mth.cos(twist) + lift.y * Mth.sin(twist)) * wander;
    z = Mth.lerp(haul, from.z, to.z) + (side.z * Mth.cos(twist) + lift.z * Mth.sin(twist)) * wander;
  }

  @Override
  protected float sizeAt(float progress) {
    // Grows to 1.6 times size, then over the last tenth shrinks linearly to zero. At progress 0.95
    // it is at half.
    return fadeIn(progress, 0.2F) * (1 + 0.6F * progress * progress)
        * (progress > 0.9F ? (1 - progress) / 0.1F : 1);
  }

  @Override
  protected float alphaAt(float progress) {
    // Opacity climbs from 0.55 to full as the mote nears the sink.
    return fadeIn(progress, 0.25F) * (0.55F + 0.45F * progress);
  }

  public static class Provider implements ParticleProvider<ColorParticleOption> {
    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(ColorParticleOption type, ClientLevel level, double x, double y, double z,
        double dx, double dy, double dz, RandomSource random) {
      return new VoidMoteParticle(level, x, y, z, dx, dy, dz, type, sprites);
    }
  }
}
