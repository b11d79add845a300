// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

/** Where an entity holds or wears an item. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND),
    OFFHAND(Type.HAND),
    FEET(Type.HUMANOID_ARMOR),
    LEGS(Type.HUMANOID_ARMOR),
    CHEST(Type.HUMANOID_ARMOR),
    HEAD(Type.HUMANOID_ARMOR),
    BODY(Type.ANIMAL_ARMOR);

    private final Type type;

    EquipmentSlot(Type type) {
        this.type = type;
    }

    public Type getType() { return type; }

    /** The kind of slot. */
    public enum Type { HAND, HUMANOID_ARMOR, ANIMAL_ARMOR }
}
