// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util.valueproviders;

/** A way to pick an int, such as the experience an ore drops; nothing picks one here. */
public abstract class IntProvider {
}
