// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import java.util.Set;

/** A set of equipment slots an item's attribute modifiers apply in. */
public enum EquipmentSlotGroup {
    ANY(Set.of(EquipmentSlot.values())),
    MAINHAND(Set.of(EquipmentSlot.MAINHAND)),
    OFFHAND(Set.of(EquipmentSlot.OFFHAND)),
    HAND(Set.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)),
    FEET(Set.of(EquipmentSlot.FEET)),
    LEGS(Set.of(EquipmentSlot.LEGS)),
    CHEST(Set.of(EquipmentSlot.CHEST)),
    HEAD(Set.of(EquipmentSlot.HEAD)),
    ARMOR(Set.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.BODY)),
    BODY(Set.of(EquipmentSlot.BODY));

    private final Set<EquipmentSlot> slots;

    EquipmentSlotGroup(Set<EquipmentSlot> slots) {
        this.slots = slots;
    }

    public boolean test(EquipmentSlot slot) { return slots.contains(slot); }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            case BODY -> BODY;
        };
    }
}
