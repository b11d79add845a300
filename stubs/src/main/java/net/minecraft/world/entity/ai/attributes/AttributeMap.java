// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

/**
 * The attributes of one living entity. Every attribute is present, starting from the entity
 * type's base value or else the attribute's default.
 */
public class AttributeMap {
    /** Keyed by the attribute itself, so a registry holder and a deferred holder of it meet. */
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }
}
