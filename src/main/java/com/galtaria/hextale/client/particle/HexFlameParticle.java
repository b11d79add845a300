/*
 * Makes a tinted flame wisp that rises with decaying sideways drift, wobbles its roll and steps
 * through five sprite frames over its life. The constructor picks size, lifetime and a slight
 * roll, tints from the colour option and shows frame 0. Each tick then moves it and chooses the
 * frame from age over lifetime, while the base class's extract applies the size and alpha curves
 * below by life fraction. Provider builds one per spawn with the shared sprite set.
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
 * A curling wisp of flame. Tinted by the incoming colour and animated through
 * its sprite sequence over its life, rising slowly as it shrinks and fades.
 */
public class HexFlameParticle extends HexParticle {

  private static final int FRAMES = 5;

  protected HexFlameParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
      ColorParticleOption options, SpriteSet sprites) {
    super(level, x, y, z, xd, yd, zd, sprites, 0.05F + level.getRandom().nextFloat() * 0.04F);
    // Lives 9 to 16 ticks.
    this.lifetime = 9 + this.random.nextInt(8);
    this.roll = (this.random.nextFloat() - 0.5F) * 0.25F;
    this.oRoll = this.roll;
    tint(options, 0.07F);
    frame(0, FRAMES);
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

    this.xd *= 0.85D;
    this.zd *= 0.85D;
    // Upward speed settles towards 0.003 / (1 - 0.9) = 0.03 per tick.
    this.yd = this.yd * 0.9D + 0.003D;
    move(this.xd, this.yd, this.zd);
    this.roll = Mth.sin(this.age * 0.6F + this.phase) * 0.12F;
    // With lifetime 10, age 4 gives frame 20 / 10 = 2.
    frame((this.age * FRAMES) / Math.max(1, this.lifetime), FRAMES);
  }

  @Override
  protected float sizeAt(float t) {
    // Grows in over the first 15% of life, then shrinks linearly to 55% at the end.
    return fadeIn(t, 0.15F) * (1.0F - 0.45F * t);
  }

  @Override
  protected float alphaAt(float t) {
    return fadeOut(t, 0.7F);
  }

  public static class Provider implements ParticleProvider<ColorParticleOption> {

    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(ColorParticleOption options, ClientLevel level, double x, double y, double z,
        double xd, double yd, double zd, RandomSource random) {
      return new HexFlameParticle(level, x, y, z, xd, yd, zd, options, this.sprites);
    }
  }
}
