// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A texture atlas: sprites stitched into one texture, found by their texture id. */
public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private final Identifier location;

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    /** The sprite for the texture; no textures are loaded here, so it only names its place. */
    public TextureAtlasSprite getSprite(Identifier texture) {
        return new TextureAtlasSprite(location, texture);
    }
}
