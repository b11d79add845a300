// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * The mouse over the window: where the pointer is, in window pixels, and the button held. Its moves,
 * presses and releases go to the open screen in GUI coordinates, a move with a button held also as
 * a drag; each frame draws the screen at its last position.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    /** The pointer starts outside the window, until it moves. */
    private double xpos = -Minecraft.GUI_SCALE;
    private double ypos = -Minecraft.GUI_SCALE;
    /** The button held (numbered as MouseButtonEvent's), 0 for none, and the modifiers it was pressed with. */
    private int held;
    private int modifiers;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The pointer moved to x, y of the window: the screen is told, and dragged on while a button is held. */
    public void onMove(double x, double y) {
        double dragX = (x - xpos) / Minecraft.GUI_SCALE, dragY = (y - ypos) / Minecraft.GUI_SCALE;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        screen.mouseMoved(guiX(), guiY());
        if (held != 0) screen.mouseDragged(new MouseButtonEvent(guiX(), guiY(), held, modifiers), dragX, dragY);
    }

    /** A button pressed or released where the pointer is, with the modifier keys held (GLFW bits). */
    public void onButton(int button, boolean pressed, int modifiers) {
        if (pressed) {
            held = button;
            this.modifiers = modifiers;
        } else if (held == button) {
            held = 0;
        }
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(guiX(), guiY(), button, modifiers);
        if (pressed) screen.mouseClicked(event, false);
        else screen.mouseReleased(event);
    }

    /** The pointer's position in GUI coordinates. */
    double guiX() {
        return xpos / Minecraft.GUI_SCALE;
    }

    double guiY() {
        return ypos / Minecraft.GUI_SCALE;
    }
}
