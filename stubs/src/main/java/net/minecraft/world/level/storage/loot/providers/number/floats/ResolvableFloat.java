// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot.providers.number.floats;

import net.minecraft.world.level.storage.loot.LootContext;

/** A number worked out in a loot context (a fuel's cooking speed, say). */
public interface ResolvableFloat {
    float resolve(LootContext context);
}
