// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

/** Why an entity is being spawned. */
public enum EntitySpawnReason {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, TRIGGERED, PATROL, COMMAND
}
