// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

/** A loaded advancement under its id. */
public record AdvancementHolder(Identifier id, Advancement value) {
}
