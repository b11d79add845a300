// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** NeoForge's own content named by Hextale. */
public final class NeoForgeMod {
    /** Above 0, a living entity may glide with the item that gives it (1 on, 0 off). */
    public static final Holder<Attribute> GLIDING_FLIGHT = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            Identifier.fromNamespaceAndPath("neoforge", "gliding_flight"), new RangedAttribute("neoforge.gliding_flight", 0.0, 0.0, 1.0));

    private NeoForgeMod() {}
}
