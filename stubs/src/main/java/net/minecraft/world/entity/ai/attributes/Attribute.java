// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of living entities, with a default value. */
public class Attribute {
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }

    /** Keeps a computed value within the attribute's bounds. */
    public double sanitizeValue(double value) { return value; }
}
