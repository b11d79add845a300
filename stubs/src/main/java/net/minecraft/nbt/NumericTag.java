// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.nbt;

/** An NBT number of any width. */
public interface NumericTag extends Tag {
    Number box();
}
