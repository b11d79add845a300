package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A mote of mana drifting gently in the air, pulsing in size and opacity and
 * cycling through its frames.
 */
public class ShimmerMoteParticle extends HexParticle {

  /** Palette each mote picks its colour from. */
  private static final float[][] COLORS = {
      { 0.74F, 0.38F, 1.00F },
      { 0.95F, 0.45F, 0.92F },
      { 0.60F, 0.34F, 1.00F },
      { 1.00F, 0.60F, 0.95F }
  };

  private static final int FRAMES = 6;

  /** Random starting frame, so neighbouring motes do not animate in step. */
  private final int frameOffset;

  protected ShimmerMoteParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
      SpriteSet sprites) {
    // Adds a random horizontal nudge of up to ±0.005 to the spawn velocity, so clustered motes
    // spread apart.
    super(level, x, y, z, xd + (level.getRandom().nextDouble() - 0.5D) * 0.01D, yd,
        zd + (level.getRandom().nextDouble() - 0.5D) * 0.01D, sprites,
        0.045F + level.getRandom().nextFloat() * 0.04F);
    // Lives 40 to 89 ticks.
    this.lifetime = 40 + this.random.nextInt(50);
    // The offset is 0 to 5, one of the six frames.
    this.frameOffset = this.random.nextInt(FRAMES);
    // Colours come from the palette as they are, with no tint jitter.
    float[] bright = COLORS[this.random.nextInt(COLORS.length)];
    setColor(bright[0], bright[1], bright[2]);
    frame(this.frameOffset, FRAMES);
  }

  @Override
  public void tick() {
    this.xo = this.x;
    this.yo = this.y;
    this.zo = this.z;

    if (this.age++ >= this.lifetime) {
      remove();
      return;
    }

    // A gentle wander. No gravity, no wind: mana hangs in the air.
    this.xd = this.xd * 0.97D + Mth.cos(this.age * 0.07F + this.phase) * 0.0006D;
    this.yd = this.yd * 0.97D + Mth.sin(this.age * 0.05F + this.phase) * 0.0004D;
    this.zd = this.zd * 0.97D + Mth.sin(this.age * 0.06F + this.phase * 2.0F) * 0.0006D;
    move(this.xd, this.yd, this.zd);
    // Held on a frame for three ticks before moving on.
    frame(this.age / 3 + this.frameOffset, FRAMES);
  }

  @Override
  protected float sizeAt(float t) {
    // After fading in, the size pulses between 85% and 100%, driven by age and phase.
    return fadeIn(t, 0.2F) * (0.85F + 0.15F * Mth.sin(this.age * 0.25F + this.phase));
  }

  @Override
  protected float alphaAt(float t) {
    // The alpha pulses between 50% and 100% of the fade-out curve.
    return fadeOut(t, 0.6F) * (0.75F + 0.25F * Mth.sin(this.age * 0.18F + this.phase * 2.0F));
  }

  public static class Provider implements ParticleProvider<SimpleParticleType> {

    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
        double xd, double yd, double zd, RandomSource random) {
      return new ShimmerMoteParticle(level, x, y, z, xd, yd, zd, this.sprites);
    }
  }
}
