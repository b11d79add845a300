// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.input;

/** A key pressed or released, with its GLFW key code and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
    /** The GLFW code of the Escape key. */
    public static final int ESCAPE = 256;

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
