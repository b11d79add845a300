// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.component;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/** Damage of these types does not destroy the item (fire-resistant items in lava and fire). */
public record DamageResistant(TagKey<DamageType> types) {
    public boolean isResistantTo(DamageSource source) {
        return source.is(types);
    }
}
