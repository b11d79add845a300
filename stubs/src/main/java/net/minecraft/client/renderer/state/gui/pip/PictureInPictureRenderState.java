// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import org.jspecify.annotations.Nullable;

/** A 3D scene shown in a GUI rectangle, as the state its renderer draws from. */
public interface PictureInPictureRenderState {
    /** The rectangle, clipped by the scissor area; null when nothing of it is left. */
    static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        return scissorArea != null ? scissorArea.intersection(area) : area;
    }
}
