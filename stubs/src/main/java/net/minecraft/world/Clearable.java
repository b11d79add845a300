// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
