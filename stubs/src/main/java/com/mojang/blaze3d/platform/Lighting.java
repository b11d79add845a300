// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.blaze3d.platform;

/** The lighting set up for 3D drawing; nothing is drawn here. */
public class Lighting {
    /** Sets the lighting up for one kind of drawing. */
    public void setupFor(Entry entry) {
    }

    /** The kinds of lighting. */
    public enum Entry {
        ITEMS_3D
    }
}
