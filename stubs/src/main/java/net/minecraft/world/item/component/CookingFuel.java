// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.component;

import net.minecraft.world.level.storage.loot.providers.number.floats.ResolvableFloat;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;

/** The item burns in furnaces: for how long, and how fast it cooks. */
public record CookingFuel(ResolvableInt burnTime, ResolvableFloat speedMultiplier) {
}
