package com.galtaria.hextale.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.RandomSource;

/**
 * An expanding ring of light that stays where it was spawned, growing quickly
 * at first and fading as it spreads.
 *
 * <p>
 * The spawn velocity carries its settings:
 * <ul>
 * <li>{@code xd} — the ring's size; 1 when not positive.</li>
 * <li>{@code yd > 0} — a flat ring laid over the ground; otherwise a
 * billboard that faces the camera.</li>
 * </ul>
 */
public class HexRingParticle extends HexParticle {

  /** Orientation for flat rings, independent of the camera. */
  private static final FacingCameraMode FLAT = (target, camera, partialTick) -> {
    // A quarter turn about X lays the quad flat.
    target.rotationX(-(float) Math.PI / 2F);
  };

  private final boolean flat;

  /**
   * zd is never read, and xd at or below 0 gives size 1.
   */
  protected HexRingParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
      ColorParticleOption options, SpriteSet sprites) {
    // The spawn velocity carries size and facing mode, not motion.
    super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites, xd > 0 ? (float) xd : 1.0F);
    // Only a strictly positive yd makes the ring flat, so 0 gives a billboard.
    this.flat = yd > 0.0D;
    // Bigger rings last longer. Size 1 gives 16 ticks, and size 2.5 gives 12 + 10 = 22 after
    // truncation.
    this.lifetime = 12 + (int) (this.size * 4.0F);
    // A random starting roll, so overlapping rings do not show the same sprite orientation.
    this.roll = this.random.nextFloat() * ((float) Math.PI * 2F);
    this.oRoll = this.roll;
    tint(options, 0.03F);
  }

  @Override
  public void tick() {
    this.xo = this.x;
    this.yo = this.y;
    this.zo = this.z;
    // Static in space.
    if (this.age++ >= this.lifetime) {
      remove();
    }
  }

  @Override
  public FacingCameraMode getFacingCameraMode() {
    // Flat rings ignore the camera entirely, so they are seen edge-on from the side.
    return this.flat ? FLAT : super.getFacingCameraMode();
  }

  @Override
  protected float sizeAt(float t) {
    // Eased out, cubed: fastest at birth, settling as it fills, starting at
    // 12% of full size.
    float u = 1.0F - t;
    // t = 0 gives 0.12, t = 0.5 gives 0.12 + 0.88 * 0.875 = 0.89, and t = 1 gives 1.
    return 0.12F + 0.88F * (1.0F - (u * u * u));
  }

  /**
   * At t = 0.5, alpha is 1 - 0.5^1.6, about 0.67. It reaches 0 exactly at the end of life.
   */
  @Override
  protected float alphaAt(float t) {
    // Fades faster towards the end of its life.
    return 1.0F - (float) Math.pow(t, 1.6D);
  }

  public static class Provider implements ParticleProvider<ColorParticleOption> {

    private final SpriteSet sprites;

    public Provider(SpriteSet sprites) {
      this.sprites = sprites;
    }

    @Override
    public Particle createParticle(ColorParticleOption options, ClientLevel level, double x, double y, double z,
        double xd, double yd, double zd, RandomSource random) {
      return new HexRingParticle(level, x, y, z, xd, yd, zd, options, this.sprites);
    }
  }
}
