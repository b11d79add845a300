// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;
import net.minecraft.client.Camera;

/** Draws the world and the GUI; here it only holds the camera and the lighting. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final Lighting lighting = new Lighting();

    public Camera mainCamera() {
        return mainCamera;
    }

    public Lighting lighting() {
        return lighting;
    }
}
