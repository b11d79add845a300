// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE
}
