// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.input;

/**
 * A mouse button pressed or released at a GUI position, with the modifier keys held (GLFW bits).
 * Buttons count from 1, as Hextale's screens read them: 1 the left (primary) button, 2 the
 * middle, 3 the right.
 */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public static final int LEFT = 1;
    public static final int RIGHT = 3;
    /** The GLFW bit of the Shift modifier. */
    public static final int SHIFT = 1;

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }
}
