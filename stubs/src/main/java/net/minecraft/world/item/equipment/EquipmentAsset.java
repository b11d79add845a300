// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.equipment;

/** The look of worn equipment, named by a resource key under {@link EquipmentAssets#ROOT_ID}. */
public interface EquipmentAsset {
}
