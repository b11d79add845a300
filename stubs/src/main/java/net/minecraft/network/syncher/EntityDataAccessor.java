// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.syncher;

/** One slot of an entity's synced data. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
