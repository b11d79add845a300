// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
