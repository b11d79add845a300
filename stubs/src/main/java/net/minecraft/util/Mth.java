// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util;

/** Small math helpers in float and double. */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2F;
    public static final float TWO_PI = PI * 2F;
    public static final float DEG_TO_RAD = PI / 180F;

    private Mth() {
    }

    /**
     * Returns the exact Math.sin result, and cos below does the same with Math.cos. Minecraft
     * reads both from a lookup table, so results in this stub can differ slightly from the game.
     */
    public static float sin(double value) {
        return (float) Math.sin(value);
    }

    public static float cos(double value) {
        return (float) Math.cos(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static int square(int value) {
        return value * value;
    }

    public static float square(float value) {
        return value * value;
    }

    public static float positiveModulo(float value, float modulus) {
        return (value % modulus + modulus) % modulus;
    }

    public static float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Hue, saturation and value (each 0-1) as an RGB int. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6F) % 6;
        float f = hue * 6F - (float) Math.floor(hue * 6F);
        float p = value * (1F - saturation);
        float q = value * (1F - f * saturation);
        float t = value * (1F - (1F - f) * saturation);
        float r, g, b;
        // A negative hue gives a negative sector, which this stub wraps into range. Minecraft's
        // switch has no such wrap and throws for a sector outside 0 to 5.
        switch (sector < 0 ? sector + 6 : sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return clamp((int) (r * 255F), 0, 255) << 16 | clamp((int) (g * 255F), 0, 255) << 8 | clamp((int) (b * 255F), 0, 255);
    }
}
