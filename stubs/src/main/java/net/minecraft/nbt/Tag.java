// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.nbt;

/** One NBT value. */
public interface Tag {
}
