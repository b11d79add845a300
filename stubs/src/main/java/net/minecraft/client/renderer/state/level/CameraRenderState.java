// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** The camera as extracted for a frame: its position and orientation. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public final Quaternionf orientation = new Quaternionf();
}
