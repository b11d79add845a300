// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.entity.state;

/** What an entity renderer reads while submitting; the host fills it from the entity each frame (the stand-in draws no world). */
public class EntityRenderState {
    public float partialTick;
    public boolean isInvisible;
    public int lightCoords;
    public int outlineColor;
}
