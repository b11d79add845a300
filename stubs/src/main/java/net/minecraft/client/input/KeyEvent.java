// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.input;

/**
 * A key pressed or released, with its key code (the USB HID usage, as Hextale's screens read it: A
 * is 4, Space 44) and modifier bits.
 */
public record KeyEvent(int key, int scancode, int modifiers) {
    /** The code of the Escape key. */
    public static final int ESCAPE = 41;

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
