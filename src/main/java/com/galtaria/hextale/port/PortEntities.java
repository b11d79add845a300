package com.galtaria.hextale.port;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;

/** Entity helpers. */
public final class PortEntities {
    private PortEntities() {}

    /**
     * True if the stack is equipable in the given slot and its item allows elytra flight.
     */
    public static boolean canGlideUsing(ItemStack stack, EquipmentSlot slot) {
        // Items that are not Equipable always return false, even if they allow elytra flight.
        return stack.getItem() instanceof Equipable equipable
                && equipable.getEquipmentSlot() == slot
                && stack.getItem().canElytraFly(stack, null);
    }
}
