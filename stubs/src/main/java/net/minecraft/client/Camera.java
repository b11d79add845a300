// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client;

import org.joml.Quaternionf;

/** The camera: where the view is and which way it turns. */
public class Camera {
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf rotation() {
        return rotation;
    }
}
