// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/** The texture atlases by id. */
public class AtlasManager {
    public TextureAtlas getAtlasOrThrow(Identifier id) {
        return new TextureAtlas(id);
    }
}
