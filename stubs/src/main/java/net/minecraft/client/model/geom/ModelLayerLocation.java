// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Names a model layer: the model's id and the layer within it. */
public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
