// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.blaze3d.vertex;

/** The colour, light and overlay a baked quad is put with. */
public class QuadInstance {
    private int color = 0xFFFFFFFF;
    private int lightCoords;
    private int overlayCoords;

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }
}
