// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.monster;

/** Marks hostile creatures. */
public interface Enemy {
}
