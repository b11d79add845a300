// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/**
 * A sprite on a texture atlas: where on the atlas its texture lies. No atlas is stitched here, so
 * a sprite spans its whole atlas.
 */
public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier contents;

    public TextureAtlasSprite(Identifier atlasLocation, Identifier contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public float getU0() {
        return 0.0F;
    }

    public float getU1() {
        return 1.0F;
    }

    public float getV0() {
        return 0.0F;
    }

    public float getV1() {
        return 1.0F;
    }
}
