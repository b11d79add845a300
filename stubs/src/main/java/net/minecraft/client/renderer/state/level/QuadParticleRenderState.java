// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.state.level;

/** The frame's particle quads; nothing is drawn here. */
public class QuadParticleRenderState {
}
