// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

/** Who applies bonemeal to a block. */
public enum BonemealSource {
    INTERACTION,
    MOB
}
