// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Hears a menu's slot and data changes as it broadcasts them. */
public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int index, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int index, int value);
}
