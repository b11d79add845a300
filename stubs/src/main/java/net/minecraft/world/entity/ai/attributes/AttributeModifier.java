// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** A change to an attribute, known by its id. */
public record AttributeModifier(Identifier id, double amount, Operation operation) {

    /** How a modifier's amount is applied: flat, times the base, or times the running total. */
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }
}
