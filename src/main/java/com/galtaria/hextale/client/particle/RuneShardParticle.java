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
 * A rune shard that spirals from a start point to its target, turning around
 * the line that joins them. The spawn position is the target; the spawn
 * velocity carries the start point as an offset from it.
 */
public class RuneShardParticle extends HexParticle {

  private final Vec3 from;
  private final Vec3 to;
  /** The plane the path turns in, perpendicular to the path itself. */
  private final Vec3 side;
  private final Vec3 up;
  private final float radius;
  private final float turns;
  /** Roll added per tick, growing as the shard travels. */
  private final float spin;

  private final float red;
  private final float green;
  private final float blue;

  protected RuneShardParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
      ColorParticleOption options, SpriteSet sprites) {
    // It spawns at the start point, position plus offset, and travels back to the given position.
    super(level, x + dx, y + dy, z + dz, 0.0D, 0.0D, 0.0D, sprites,
        0.065F + level.getRandom().nextFloat() * 0.035F);
    this.to = new Vec3(x, y, z);
    this.from = new Vec3(x + dx, y + dy, z + dz);
    Vec3 way = this.to.subtract(this.from);
    double length = way.length();
    // A zero-length path would divide by zero, so it turns around straight up instead.
    Vec3 ahead = length < 0.0001D ? new Vec3(0, 1, 0) : way.scale(1.0D / length);
    // Any vector not parallel to the way serves to turn in: take one, cross
    // twice, and the plane is found.
    Vec3 aside = Math.abs(ahead.y) > 0.95D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
    // side and up are unit vectors, perpendicular to each other and to ahead.
    this.side = ahead.cross(aside).normalize();
    this.up = this.side.cross(ahead).normalize();
    // The widest spiral radius is 0.16 to 0.30 blocks.
    this.radius = 0.16F + this.random.nextFloat() * 0.14F;
    // Makes 1.1 to 1.9 turns, and the sign picks the direction of turning.
    this.turns = (1.1F + this.random.nextFloat() * 0.8F) * (this.random.nextBoolean() ? 1 : -1);
    this.spin = (this.random.nextFloat() - 0.5F) * 0.2F;
    // Lifetime grows with distance, clamped so it is always seen on its way.
    this.lifetime = (int) Mth.clamp(18.0D + length * 4.5D, 22.0D, 60.0D) + this.random.nextInt(8);
    this.red = options.getRed();
    this.green = options.getGreen();
    this.blue = options.getBlue();
    this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
    this.oRoll = this.roll;
    // t = 0 gives full white at launch.
    tint(0.0F);
  }

  @Override
  public void tick() {
    this.xo = this.x;
    this.yo = this.y;
    this.zo = this.z;
    this.oRoll = this.roll;

    if (this.age++ >= this.lifetime) {
      remove();
      return;
    }

    float t = this.age / (float) this.lifetime;
    float eased = smooth(t);
    float wind = this.phase + this.turns * ((float) Math.PI * 2F) * eased;
    // No radius at either end, widest in between.
    float r = this.radius * Mth.sin(Math.min(1.0F, eased * 1.15F) * (float) Math.PI);
    // A little rise early on, and none in the second half.
    float lift = 0.35F * Mth.sin(Math.min(1.0F, t * 2.2F) * (float) Math.PI) * (1.0F - eased);

    // The position is set directly rather than through move, so the shard passes through blocks.
    Vec3 along = this.from.lerp(this.to, eased);
    double cos = Mth.cos(wind) * r;
    double sin = Mth.sin(wind) * r;
    this.x = along.x + this.side.x * cos + this.up.x * sin;
    this.y = along.y + this.side.y * cos + this.up.y * sin + lift;
    this.z = along.z + this.side.z * cos + this.up.z * sin;

    // The roll speed ramps from spin at launch to three times spin on arrival.
    this.roll += this.spin * (1.0F + 2.0F * eased);
    // Flickers as it goes.
    this.opacity = 0.8F + 0.2F * Mth.sin(this.age * 1.7F + this.phase * 3.0F);
    // This uses the tick fraction, so the colour steps once per tick rather than per frame.
    tint(t);
  }

  private void tint(float t) {
    // White at launch, settling to its own colour, then partly whitening
    // again on arrival.
    float white = t < 0.25F ? 1.0F - t / 0.25F : t > 0.86F ? (t - 0.86F) / 0.14F * 0.6F : 0.0F;
    setColor(Mth.lerp(white, this.red, 1.0F), Mth.lerp(white, this.green, 1.0F),
        Mth.lerp(white, this.blue, 1.0F));
  }

  @Override
  protected float sizeAt(float t) {
    // Flares on arrival, then shrinks away at the very end.
    float flare = t > 0.86F ? 1.0F + Mth.sin((t - 0.86F) / 0.14F * (float) Math.PI) * 0.8F : 1.0F;
    return fadeIn(t, 0.2F) * flare * (t > 0.94F ? (1.0F - t) / 0.06F : 1.0F);
  }

  @Override
  protected float alphaAt(float t) {
    return fadeOut(t, 0.9F);
  }

  public static class Provider implements ParticleProvider<ColorParticleOption> {

    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(ColorParticleOption options, ClientLevel level, double x, double y, double z,
        double dx, double dy, double dz, RandomSource random) {
      return new RuneShardParticle(level, x, y, z, dx, dy, dz, options, this.sprites);
    }
  }
}
