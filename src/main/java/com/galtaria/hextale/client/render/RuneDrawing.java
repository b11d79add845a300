package com.galtaria.hextale.client.render;

import net.minecraft.util.Mth;

/**
 * Small colour helpers shared by the rune renderers.
 */
public final class RuneDrawing {
    private RuneDrawing() {
    }

    /** The colour packed as ARGB with the given opacity. */
    public static int argb(final int rgb, final float alpha) {
        // Out-of-range alpha is clamped, and the result is truncated: 0.78 gives 198.
        final int a = Mth.clamp((int) (alpha * 255.0F), 0, 255);

        return (a << 24) | (rgb & 0x00ff_ffff);
    }

    /** The colour pushed toward a dark tone. */
    public static int darken(final int rgb, final float amount) {
        // The second mix argument is interpolated toward by 1 - amount.
        return mix(rgb, 0x1a120a, 1.0F - amount);
    }

    /** The colour pushed toward white. */
    public static int lighten(final int rgb, final float amount) {
        return mix(rgb, 0xffffff, amount);
    }

    /**
     * Channelwise blend with truncation, and the alpha byte is dropped. t = 0 gives a and 1 gives
     * b. mix(0x000000, 0xffffff, 0.5) is 0x7f7f7f.
     */
    public static int mix(final int a, final int b, final float t) {
        final int r = (int) Mth.lerp(t, a >> 16 & 0xff, b >> 16 & 0xff);
        final int g = (int) Mth.lerp(t, a >> 8 & 0xff, b >> 8 & 0xff);
        final int bl = (int) Mth.lerp(t, a & 0xff, b & 0xff);

        return (r << 16) | (g << 8) | bl;
    }
}
