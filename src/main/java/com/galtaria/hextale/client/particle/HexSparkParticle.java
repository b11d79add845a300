package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A short-lived spark with physics: it starts white, cools to its own colour,
 * and flickers in sprite, roll and opacity as it falls.
 */
public class HexSparkParticle extends HexParticle {

  /** Its own colour, held so it can run through white coming out of the throw. */
  private final float red;
  private final float green;
  private final float blue;

  protected HexSparkParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
      ColorParticleOption options, SpriteSet sprites) {
    // Base quad size is 0.06 to 0.13.
    super(level, x, y, z, xd, yd, zd, sprites, 0.06F + level.getRandom().nextFloat() * 0.07F);
    // Lives 5 to 11 ticks.
    this.lifetime = 5 + this.random.nextInt(7);
    // With collision, gravity and a friction of 0.8, the inherited tick makes it fall, slow and
    // stop against blocks.
    this.hasPhysics = true;
    this.gravity = 0.15F;
    this.friction = 0.8F;
    // The raw colour is kept without tint jitter, since tick overwrites the colour every tick.
    this.red = options.getRed();
    this.green = options.getGreen();
    this.blue = options.getBlue();
    this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
    this.oRoll = this.roll;
    // Starts white.
    setColor(1.0F, 1.0F, 1.0F);
  }

  @Override
  public void tick() {
    // The inherited tick does the ageing, removal and movement. The lines below only restyle it.
    super.tick();
    this.oRoll = this.roll;
    // Re-rolled each tick so it flickers rather than spins.
    this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
    // A random sprite each tick.
    setSprite(this.sprites.get(this.random));
    // From white to its own colour over the first 40% of its life.
    float t = Math.min(1.0F, this.age / (float) this.lifetime * 2.5F);
    // For example, with lifetime 10 at age 2, t = 0.5, halfway from white. From age 4 on it holds
    // its own colour.
    setColor(Mth.lerp(t, 1.0F, this.red), Mth.lerp(t, 1.0F, this.green), Mth.lerp(t, 1.0F, this.blue));
    // Random opacity flicker.
    this.opacity = 0.65F + this.random.nextFloat() * 0.35F;
  }

  @Override
  protected float sizeAt(float t) {
    // Shrinks linearly to half size at the end of life.
    return 1.0F - 0.5F * t;
  }

  @Override
  protected float alphaAt(float t) {
    // Full alpha for the first half of life.
    return fadeOut(t, 0.5F);
  }

  public static class Provider implements ParticleProvider<ColorParticleOption> {

    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(ColorParticleOption options, ClientLevel level, double x, double y, double z,
        double xd, double yd, double zd, RandomSource random) {
      return new HexSparkParticle(level, x, y, z, xd, yd, zd, options, this.sprites);
    }
  }
}
