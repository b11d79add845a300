// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui.render;

import java.util.List;
import net.minecraft.resources.Identifier;

/** The textures a GUI element samples. */
public record TextureSetup(List<Identifier> textures) {
    public static TextureSetup noTexture() {
        return new TextureSetup(List.of());
    }
}
