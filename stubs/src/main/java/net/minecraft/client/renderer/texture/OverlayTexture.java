// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.texture;

/** The overlay (hurt flash / white flash) packed coordinates. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
