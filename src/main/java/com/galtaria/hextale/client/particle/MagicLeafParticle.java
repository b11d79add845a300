package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A leaf that sways and tumbles as it falls, rests briefly once it lands,
 * then fades away.
 */
public class MagicLeafParticle extends HexParticle {

  private final float swingX;
  private final float swingZ;
  private final float baseRoll;
  /** Age at which it came to rest on the ground, or -1 while still falling. */
  private int landedAt = -1;

  protected MagicLeafParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
    // Spawn velocity is always dropped in favour of a slight downward start.
    super(level, x, y, z, 0.0D, -0.01D, 0.0D, sprites, 0.05F + level.getRandom().nextFloat() * 0.035F);
    // It lingers until it reaches the ground, however long that takes. So
    // this lifetime is only a ceiling on a leaf that was blown somewhere
    // with no floor to find.
    this.lifetime = 160 + this.random.nextInt(80);
    this.hasPhysics = true;
    // Random horizontal direction for the sway.
    float heading = this.random.nextFloat() * ((float) Math.PI * 2F);
    // A unit vector in the horizontal plane, so the sway has the same reach whichever way it
    // points.
    this.swingX = Mth.cos(heading);
    this.swingZ = Mth.sin(heading);
    this.baseRoll = this.random.nextFloat() * ((float) Math.PI * 2F);
    this.roll = this.baseRoll;
    this.oRoll = this.roll;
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

    // Once landed it no longer moves or tumbles, and it is removed 31 ticks after landing.
    if (this.landedAt >= 0) {
      // It rests on the ground for a moment and is then removed, rather
      // than lying out its whole life.
      if (this.age - this.landedAt > 30) {
        remove();
      }
      return;
    }

    // Swaying from side to side while falling.
    float swing = Mth.sin(this.age * 0.09F + this.phase);
    double side = swing * 0.025D;
    // Falls slowly, with a terminal speed that grows with the swing.
    this.yd = Math.max(this.yd - 0.002D, -0.035D - Math.abs(swing) * 0.01D);
    move(this.swingX * side, this.yd, this.swingZ * side);

    // It tumbles as it falls, which is most of what makes it read as a leaf
    // rather than as a small square.
    this.roll = this.baseRoll + Mth.cos(this.age * 0.09F + this.phase) * 0.9F;

    // onGround is only read after move, so the landing tick is the one on which it touched down.
    if (this.onGround) {
      // Landed: start the rest timer.
      this.landedAt = this.age;
    }
  }

  @Override
  protected float alphaAt(float t) {
    // After landing it fades linearly over 30 ticks, for example to 0.5 after 15, and is invisible
    // before it is removed.
    float settled = this.landedAt < 0 ? 1.0F : 1.0F - Math.min(1.0F, (this.age - this.landedAt) / 30.0F);
    return fadeIn(t, 0.05F) * settled * fadeOut(t, 0.9F);
  }

  @Override
  protected boolean glows() {
    // Vegetation does not give off its own light.
    return false;
  }

  public static class Provider implements ParticleProvider<SimpleParticleType> {

    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
        double xd, double yd, double zd, RandomSource random) {
      // The spawn velocity and options are ignored.
      return new MagicLeafParticle(level, x, y, z, this.sprites);
    }
  }
}
