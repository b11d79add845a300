// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus whenever a stack's attribute modifiers are read, so listeners can change
 * them for this read (the stack's component is not touched).
 */
public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private ItemAttributeModifiers modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaults) {
        this.stack = stack;
        this.modifiers = defaults;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public ItemAttributeModifiers getModifiers() {
        return modifiers;
    }

    /** Adds a modifier; one with the same id on the same attribute is replaced. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        modifiers = modifiers.withModifierAdded(attribute, modifier, slot);
        return true;
    }
}
