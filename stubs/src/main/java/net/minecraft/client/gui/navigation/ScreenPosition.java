// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui.navigation;

/** A point in GUI pixels. */
public record ScreenPosition(int x, int y) {
}
