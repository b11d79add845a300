// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.geom.builders;

/** How far a box grows on every side, in model pixels (armour sits a little off the body). */
public record CubeDeformation(float grow) {
}
