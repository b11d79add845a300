// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

/** Where an item's attribute modifiers apply; each group here is one equipment slot. */
public enum EquipmentSlotGroup {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY;

    public boolean test(EquipmentSlot slot) { return bySlot(slot) == this; }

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
