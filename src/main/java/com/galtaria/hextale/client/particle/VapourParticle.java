package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A drifting puff of vapour that swells, turns slowly and rises gently. The
 * brightness of the incoming colour sets how long it lingers and how opaque
 * it is.
 */
public class VapourParticle extends HexParticle {

  /** Roll added per tick. */
  private final float spin;
  /** Size multiplier reached at the end of its life. */
  private final float swell;

  protected VapourParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
      ColorParticleOption options, SpriteSet sprites) {
    super(level, x, y, z, xd, yd, zd, sprites, 0.13F + level.getRandom().nextFloat() * 0.10F);
    // The mean of the three channels lies in 0 to 1 for channels in range.
    float brightness = (options.getRed() + options.getGreen() + options.getBlue()) / 3.0F;
    // A dim colour's vapour lingers; a bright one's clears faster.
    this.lifetime = (int) ((40 + this.random.nextInt(30)) * (1.6F - brightness * 0.6F));
    this.spin = (this.random.nextFloat() - 0.5F) * 0.04F;
    // Ends 1.6 to 2.5 times its base size.
    this.swell = 1.6F + this.random.nextFloat() * 0.9F;
    this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
    this.oRoll = this.roll;
    // Opacity runs from 0.42 for black to 0.64 for white.
    this.opacity = 0.42F + brightness * 0.22F;
    tint(options, 0.05F);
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

    // Drifts with a slow wobble and rises gently.
    this.xd = this.xd * 0.9D + Mth.cos(this.age * 0.05F + this.phase) * 0.0006D;
    this.zd = this.zd * 0.9D + Mth.sin(this.age * 0.05F + this.phase) * 0.0006D;
    // The rise settles at 0.0016 / 0.08 = 0.02 blocks per tick.
    this.yd = this.yd * 0.92D + 0.0016D;
    move(this.xd, this.yd, this.zd);
    this.roll += this.spin;
  }

  /**
   * Starts at half size and ends at swell. At t = 0.5 it is 0.5 + (swell - 0.5) * 0.75.
   */
  @Override
  protected float sizeAt(float t) {
    // Swells fast at first and slower at the end.
    return 0.5F + (this.swell - 0.5F) * (1.0F - (1.0F - t) * (1.0F - t));
  }

  /**
   * Full opacity only between 10% and 30% of life. Past 30% it fades steadily to 0.
   */
  @Override
  protected float alphaAt(float t) {
    // Fades in quickly, then fades out from 30% of its life.
    return fadeIn(t, 0.1F) * fadeOut(t, 0.3F);
  }

  @Override
  protected boolean glows() {
    // Lit by the world, not by itself.
    return false;
  }

  public static class Provider implements ParticleProvider<ColorParticleOption> {

    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(ColorParticleOption options, ClientLevel level, double x, double y, double z,
        double xd, double yd, double zd, RandomSource random) {
      return new VapourParticle(level, x, y, z, xd, yd, zd, options, this.sprites);
    }
  }
}
