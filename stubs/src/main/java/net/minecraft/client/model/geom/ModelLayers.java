// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** The vanilla model layers Hextale names. */
public final class ModelLayers {
    public static final ModelLayerLocation AXOLOTL = new ModelLayerLocation(Identifier.withDefaultNamespace("axolotl"), "main");
    public static final ModelLayerLocation BOOK = new ModelLayerLocation(Identifier.withDefaultNamespace("book"), "main");

    private ModelLayers() {
    }
}
