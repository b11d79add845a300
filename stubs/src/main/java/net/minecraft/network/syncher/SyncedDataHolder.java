// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.syncher;

/** What owns a {@link SynchedEntityData}; told when a slot changes. */
public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
