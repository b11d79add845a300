// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

/** The spawn group of an entity type. */
public enum MobCategory {
    MONSTER, CREATURE, MISC
}
