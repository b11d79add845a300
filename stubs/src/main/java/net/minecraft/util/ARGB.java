// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util;

/** Colours as ARGB ints. */
public final class ARGB {
    private ARGB() {
    }

    /** The colour with full alpha. */
    public static int opaque(int color) {
        return color | 0xFF000000;
    }

    /** Components 0-1 to an ARGB int. */
    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float value) {
        return Mth.floor(Mth.clamp(value, 0F, 1F) * 255F);
    }
}
