// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A particle tinted by one ARGB colour. */
public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    /** Saved as {@code {"color": argb}}. */
    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        // Reads only a plain integer colour here, unlike the host, whose ARGB colour codec also
        // takes a list of four floats.
        return Codec.INT.xmap(argb -> create(type, argb), o -> o.color).fieldOf("color");
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return ByteBufCodecs.INT.map(argb -> create(type, argb), o -> o.color);
    }

    /**
     * The host's class also has getAlpha; here the alpha byte stays in color with no getter.
     */
    public float getRed() {
        return (color >> 16 & 0xFF) / 255.0F;
    }

    public float getGreen() {
        return (color >> 8 & 0xFF) / 255.0F;
    }

    public float getBlue() {
        return (color & 0xFF) / 255.0F;
    }
}
