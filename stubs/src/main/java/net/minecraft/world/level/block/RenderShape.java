// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

/** How a block is drawn: by its model, or not at all. */
public enum RenderShape {
    INVISIBLE,
    MODEL
}
