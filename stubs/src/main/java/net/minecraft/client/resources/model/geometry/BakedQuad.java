// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** One quad of a baked model, with its material. */
public record BakedQuad(MaterialInfo materialInfo) {
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}
