// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.player;

/** The two player skin shapes. */
public enum PlayerModelType {
    SLIM, WIDE
}
