// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.feature;

/** Draws submitted models; only its crumbling overlay record is named by renderers. */
public class ModelFeatureRenderer {
    /** The block-breaking overlay over a block being mined. */
    public record CrumblingOverlay(int progress) {
    }
}
