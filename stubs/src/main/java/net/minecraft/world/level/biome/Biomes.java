// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the host's biomes. */
public final class Biomes {
    public static final ResourceKey<Biome> LUSH_CAVES = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("lush_caves"));

    private Biomes() {}
}
