// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.component;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/** The damage types an item is meant to withstand (fire for fire-resistant items); the item entity here does not check it. */
public record DamageResistant(TagKey<DamageType> types) {
}
