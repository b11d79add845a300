// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.material;

/** How a block or entity reacts to a piston; pistons do nothing in the stand-in. */
public enum PushReaction {
    NORMAL,
    IMMOVEABLE,
    POPPED,
    IGNORE_ENTITY
}
