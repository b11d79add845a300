// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.entity.state;

/** What a humanoid's renderer reads. */
public class HumanoidRenderState extends LivingEntityRenderState {
}
