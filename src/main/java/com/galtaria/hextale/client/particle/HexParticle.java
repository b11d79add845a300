package com.galtaria.hextale.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;

/**
 * The shared base behind the HEXTALE particle set. Adds per-age size and
 * alpha curves, an opacity multiplier, a random phase, tinting and frame
 * selection on top of the vanilla single-quad particle.
 *
 * <p>Quads whose alpha or size has dropped to effectively zero are not
 * extracted at all.
 */
public abstract class HexParticle extends SingleQuadParticle {

  protected final SpriteSet sprites;
  /** Base quad size, scaled by {@link #sizeAt} on every extract. */
  protected float size;
  /** Opacity multiplier applied on top of {@link #alphaAt}. */
  protected float opacity = 1.0F;
  /** Per-particle offset so identical particles never move in lockstep. */
  protected final float phase;

  protected HexParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
      SpriteSet sprites, float size) {
    // Starts on a random sprite. Subclasses that animate replace it through frame.
    super(level, x, y, z, sprites.get(level.getRandom()));
    this.sprites = sprites;
    this.size = size;
    this.quadSize = size;
    this.xd = xd;
    this.yd = yd;
    this.zd = zd;
    // The phase is uniform in [0, 2π), so it can be added straight into sine arguments.
    this.phase = this.random.nextFloat() * ((float) Math.PI * 2F);
    // No collision, no gravity and a friction of 1 leave motion entirely to each subclass's own
    // tick.
    this.hasPhysics = false;
    this.gravity = 0F;
    this.friction = 1F;
  }

  /** Multiplies the incoming tint's brightness by a small random factor, so
   * neighbouring particles vary slightly instead of banding. Each channel is
   * clamped to 0–1.
   *
   * <p>{@code strength} is the ± fraction applied, so 0.07 gives 0.93–1.07.
   */
  protected void tint(ColorParticleOption options, float strength) {
    // shade lies in [1 - strength, 1 + strength). For example, 0.07 gives 0.93 to 1.07.
    float shade = 1.0F - strength + this.random.nextFloat() * strength * 2.0F;
    setColor(Mth.clamp(options.getRed() * shade, 0F, 1F),
        Mth.clamp(options.getGreen() * shade, 0F, 1F),
        Mth.clamp(options.getBlue() * shade, 0F, 1F));
  }

  // ---------------------------------------------------------------
  // Per-frame reshaping, evaluated from age / lifetime.
  // ---------------------------------------------------------------

  protected float sizeAt(float t) {
    return 1.0F;
  }

  protected float alphaAt(float t) {
    return 1.0F;
  }

  /** Whether the particle renders at full brightness regardless of world light. */
  protected boolean glows() {
    return true;
  }

  /** Selects frame {@code frame}, wrapped around, out of {@code frameCount} frames. */
  protected void frame(int frame, int frameCount) {
    // floorMod also wraps negative frames. For example, frame 7 of 5 gives 2 and frame -1 gives 4.
    setSprite(this.sprites.get(Math.floorMod(frame, frameCount), frameCount - 1));
  }

  @Override
  public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
    // t is the fraction of life, including the partial tick, so the curves run smoothly between
    // ticks. A lifetime of 0 or less counts as already finished.
    float t = this.lifetime <= 0 ? 1.0F : Mth.clamp((this.age + partialTick) / this.lifetime, 0.0F, 1.0F);
    this.quadSize = this.size * sizeAt(t);
    this.alpha = Mth.clamp(this.opacity * alphaAt(t), 0.0F, 1.0F);
    // An alpha of about 1/255 or less cannot show in 8-bit colour, so such quads are skipped along
    // with near-zero sizes.
    if (this.alpha <= 0.004F || this.quadSize <= 0.001F) {
      return;
    }
    super.extract(state, camera, partialTick);
  }

  public SingleQuadParticle.Layer getLayer() {
    return SingleQuadParticle.Layer.TRANSLUCENT;
  }

  @Override
  public int getLightCoords(float partialTick) {
    // Full block and sky light when glowing.
    return glows() ? 15728880 : super.getLightCoords(partialTick);
  }

  // ---------------------------------------------------------------
  // Easing.
  // ---------------------------------------------------------------

  protected static float smooth(float t) {
    t = Mth.clamp(t, 0.0F, 1.0F);
    // This is smoothstep, 3t² - 2t³. For example, 0.25 gives 0.156 and 0.5 gives 0.5.
    return t * t * (3.0F - 2.0F * t);
  }

  /** 1 until {@code from}, then eases to 0 by end of life. */
  protected static float fadeOut(float t, float from) {
    // For example, fadeOut(0.85, 0.7) = 1 - smooth(0.5) = 0.5.
    return t <= from ? 1.0F : 1.0F - smooth((t - from) / (1.0F - from));
  }

  /** Eases in over the opening portion. */
  protected static float fadeIn(float t, float until) {
    // For example, fadeIn(0.05, 0.1) = smooth(0.5) = 0.5.
    return t >= until ? 1.0F : smooth(t / until);
  }
}
