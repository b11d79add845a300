// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.joml.Quaternionf;

/** A particle drawn as one camera-facing quad with a sprite, colour, alpha and roll. */
public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    public abstract Layer getLayer();

    public FacingCameraMode getFacingCameraMode() {
        return FacingCameraMode.LOOKAT_XYZ;
    }

    /** Adds the quad to the frame's particle state; nothing is drawn here. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
    }

    /** Which pass the quad is drawn in. */
    public record Layer(String name) {
        public static final Layer TRANSLUCENT = new Layer("translucent");
    }

    /** How the quad turns toward the camera: sets the target rotation. */
    @FunctionalInterface
    public interface FacingCameraMode {
        FacingCameraMode LOOKAT_XYZ = (target, camera, partialTick) -> target.set(camera.rotation());

        void setRotation(Quaternionf target, Camera camera, float partialTick);
    }
}
