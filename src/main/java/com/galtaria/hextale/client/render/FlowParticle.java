package com.galtaria.hextale.client.render;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Puff that travels from its spawn offset to the target point,
 * with a small vertical hop so the stream reads as a flowing arc rather than a beam.
 */
public class FlowParticle extends SingleQuadParticle {
    private final double xEnd;
    private final double yEnd;
    private final double zEnd;
    private final double xFrom;
    private final double yFrom;
    private final double zFrom;
    private final float lift;
    private final float size;

    protected FlowParticle(ClientLevel level, double cx, double cy, double cz, double dx, double dy, double dz, ColorParticleOption options, SpriteSet sprites) {
        // Starts at the offset position and moves itself toward (cx, cy, cz).
        super(level, cx + dx, cy + dy, cz + dz, sprites.get(level.getRandom()));
        this.xEnd = cx;
        this.yEnd = cy;
        this.zEnd = cz;
        this.xFrom = cx + dx;
        this.yFrom = cy + dy;
        this.zFrom = cz + dz;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Hop height grows with distance and is capped at 1.2 before a random 0.7–1.3 scale. For
        // example, distance 5 gives 0.15 + 0.6 = 0.75, and the hop can be at most 1.56.
        this.lift = (float) Math.min(1.2, 0.15 + distance * 0.12) * (0.7F + this.random.nextFloat() * 0.6F);
        // Longer trips get more ticks, clamped to 12–48, plus 0–5 extra. For example, distance 2
        // gives 17 and distance 10 gives 45.
        this.lifetime = (int) Mth.clamp(10.0 + distance * 3.5, 12.0, 48.0) + this.random.nextInt(6);
        this.size = 0.05F + this.random.nextFloat() * 0.04F;
        this.quadSize = this.size;

        // Slight brightness variation on the given color.
        float shade = 0.85F + this.random.nextFloat() * 0.15F;
        this.setColor(options.getRed() * shade, options.getGreen() * shade, options.getBlue() * shade);
        this.hasPhysics = false;
        // Position is set directly in tick without calling the base tick, so velocity is left at
        // zero.
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
    }

    @Override
    public void tick() {
        // Previous position is saved before moving so rendering can interpolate between ticks.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Age is compared before it is incremented, so t reaches exactly 1 on the last live tick
        // and size and alpha hit zero.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        float t = (float) this.age / this.lifetime;
        // Smoothstep easing between start and end.
        float eased = t * t * (3.0F - 2.0F * t);
        this.x = Mth.lerp(eased, this.xFrom, this.xEnd);
        // sin(t·π) is zero at both ends, so the hop never moves the start or end point.
        this.y = Mth.lerp(eased, this.yFrom, this.yEnd) + Mth.sin(t * Mth.PI) * this.lift;
        this.z = Mth.lerp(eased, this.zFrom, this.zEnd);

        // Quick pop-in, hold strong, sharp fade at the end.
        this.quadSize = this.size * (t > 0.8F ? (1.0F - t) / 0.2F : Math.min(1.0F, t * 6.0F));
        this.setAlpha(t > 0.85F ? (1.0F - t) / 0.15F : 0.95F);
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
        public Particle createParticle(ColorParticleOption type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz, RandomSource random) {
            return new FlowParticle(level, x, y, z, dx, dy, dz, type, this.sprites);
        }
    }
}
