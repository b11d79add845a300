// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

/** Ids of the texture atlases. */
public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");

    private AtlasIds() {}
}
