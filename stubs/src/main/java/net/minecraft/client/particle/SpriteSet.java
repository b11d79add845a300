// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The frames of a particle's animation. */
public interface SpriteSet {
    /** Frame {@code age} of {@code lifetime}, spread over the frames. */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);
}
