// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

/** Where an item is being drawn. */
public enum ItemDisplayContext {
    NONE,
    GROUND,
    FIXED
}
