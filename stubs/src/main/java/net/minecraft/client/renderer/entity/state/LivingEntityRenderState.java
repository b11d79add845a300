// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.entity.state;

/** What a living entity's renderer reads. */
public class LivingEntityRenderState extends EntityRenderState {
    public float ageInTicks;
    public float xRot;
    public float yRot;
}
